/*
 * Collects device facts: available memory, tokens from a file at a decoded path, a scaled number
 * from another decoded file, the telephony device id and the Wi-Fi MAC; it also opens a URI as an
 * activity intent. Readers are closed through FileUtils.closeQuietly in finally blocks, and failed
 * lookups fall back to -1, 0 or empty strings.
 */
package app.common;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileReader;
import java.io.IOException;

import app.text.StringDecoder;
import app.util.FileUtils;

public class SystemInfo {


    public static final String PREFIX = StringDecoder.decode("", "");
    public static long getAvailableMemory(Context context) {
        ActivityManager systemService = (ActivityManager) context.getSystemService(StringDecoder.decode("", ""));
        // -1 marks a missing service, so callers can tell it from a real reading.
        if(null==systemService) return -1;
        ActivityManager.MemoryInfo outInfo=new ActivityManager.MemoryInfo();
        systemService.getMemoryInfo(outInfo);
        return outInfo.availMem;
    }
    public static String readHeaderTokens() {
        String[] info = { "", "" };
        BufferedReader br = null;
        int VALUE_INDEX=1;
        int DEFAULT_BUF_SIZE=8*1024;
        try {
            int startIndex=2;
            FileReader fr = new FileReader(StringDecoder.decode("", ""));
            br = new BufferedReader(fr, DEFAULT_BUF_SIZE);
            String[] firstLine = br.readLine().split(StringDecoder.decode("", ""));
            // Tokens from index 2 on are joined, each followed by a space, so the result keeps a
            // trailing space; e.g. tokens a b c d give "c d ".
            for (int i = startIndex; i < firstLine.length; i++) {
                info[0] = info[0] + firstLine[i] + " ";
            }
            String[] secondLine = br.readLine().split(StringDecoder.decode("", ""));
            info[VALUE_INDEX] += secondLine[2];
        } catch (IOException e) {
        } finally {
            // Only IOException is caught; on it info[0] stays as far as it was built.
            closeQuietly(br);
        }
        int NAME_INDEX=0;
        return info[NAME_INDEX];
    }

    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        // Stays empty when the service is missing, the call throws, or it returns null.
        String deviceid = "";
        TelephonyManager tm = (TelephonyManager)context.getSystemService(StringDecoder.decode("", ""));
        if (null != tm) {
            try {
                deviceid = tm.getDeviceId();
            } catch (Exception e) {
            }
        }

        if (null == deviceid) {
            deviceid = "";
        }

        return deviceid;
    }

    public static long readScaledValue(Context context) {
        long multiplier = 1024;
        BufferedReader br = null;
        long value = 0;
        try {
            FileReader fr = new FileReader(StringDecoder.decode("", ""));
            br = new BufferedReader(fr, 8 * 1024);
            final int VALUE_INDEX = 1;
            final String SEPARATOR = StringDecoder.decode("", "");
            // Second field of the first line, scaled by 1024
            long parsed = Long.valueOf(br.readLine().split(SEPARATOR)[VALUE_INDEX]).longValue();
            // e.g. a parsed 2048 becomes 2097152; any IOException yields 0 instead.
            value = parsed * multiplier;
        } catch(IOException ex) {
            value = 0;
        }
        finally {
            closeQuietly(br);
        }

        return value;
    }

    public static String getWifiMac(Context context) {
        if (context == null) {
            return "";
        }
        // Unlike NetworkUtils.getWifiManager, this looks the service up on the given context, not
        // the application context.
        WifiManager wifi = (WifiManager)context.getSystemService(StringDecoder.decode("", ""));
        if (null == wifi) {
            return "";
        }
        String macAddress = "";
        try {
            WifiInfo wifiinfo = wifi.getConnectionInfo();
            if (null != wifiinfo) {
                macAddress = wifiinfo.getMacAddress();
                // Null or empty MAC values become an empty string; others are trimmed.
                if (!TextUtils.isEmpty(macAddress)) {
                    macAddress = macAddress.trim();
                } else {
                    macAddress = "";
                }
            }
        } catch (Exception e) {
            macAddress = "";
            e.printStackTrace();
        }

        return macAddress;
    }

    public static boolean openUri(Context context, Uri uri) {
        Intent intent = new Intent(StringDecoder.decode("", ""), uri);
        // NEW_TASK lets a non-activity context start the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Starts only when some activity resolves the intent, so an unhandled URI returns false
        // instead of throwing ActivityNotFoundException.
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        if (componentName != null) {
            context.startActivity(intent);
            return true;
        }

        return false;
    }

    public static void closeQuietly(Closeable closeable) {
        FileUtils.closeQuietly(closeable);
    }

    public static boolean openPrefixedUri(Context context, String suffix) {
        // Prepends a decoded prefix to the suffix and opens the result through openUri.
        return openUri(context, Uri.parse(StringDecoder.decode("", "") + suffix));
    }
}
