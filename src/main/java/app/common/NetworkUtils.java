/*
 * Finds the device's IPv4 address, trying Wi-Fi DHCP info first and then walking the network
 * interfaces, and checks whether the active network is connected. System services are fetched
 * under decoded names inside try blocks so a failed lookup gives null, and callers treat null as
 * no result. intToIp formats the packed integer that DHCP info reports.
 */
package app.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import app.text.StringDecoder;

public class NetworkUtils {
    /**
     * 获取设备的IP
     */
    public static String getIpAddress(Context context) {
        //wifi网络优先
        String ip = getWifiIpAddress(context);
        // An empty Wi-Fi result (no manager, no DHCP info, or address 0) falls through to the
        // interface scan.
        if (!TextUtils.isEmpty(ip)) {
            return ip;
        }

        Enumeration<NetworkInterface> enumeration = null;
        try {
            enumeration = NetworkInterface.getNetworkInterfaces();
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        if (enumeration != null) {
            try {
                while (enumeration.hasMoreElements()) {
                    NetworkInterface nif = enumeration.nextElement();
                    Enumeration<InetAddress> inetAddresses = nif.getInetAddresses();
                    while (inetAddresses != null && inetAddresses.hasMoreElements()) {
                        InetAddress inetAddress = inetAddresses.nextElement();
                        // The first non-loopback IPv4 address in enumeration order wins; IPv6
                        // addresses are skipped.
                        if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Empty string, never null, when nothing qualifies or the enumeration fails.
        return "";
    }

    /**
     * 获取WIFI IP
     */
    public static String getWifiIpAddress(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager == null) {
            return "";
        }
        DhcpInfo info = null;
        try {
            info = wifiManager.getDhcpInfo();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // An address of 0 means none is assigned, so it is treated as absent.
        if (info != null && info.ipAddress != 0) {
            return intToIp(info.ipAddress);
        }
        return "";
    }

    @Nullable
    public static WifiManager getWifiManager(Context context) {
        WifiManager wifiManager = null;
        try {
            // Looks the service up on the application context; any exception is logged and null is
            // returned.
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wifiManager;
    }

    /**
     * 返回是否连接到网络中
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connMgr = getConnectivityManager(context.getApplicationContext());
        if (connMgr != null) {
            NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
            // All three checks must pass; a null active network means false.
            if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 将整型ip转换成正常ip字符串
     */
    public static  String intToIp(int ipAddress) {
        // Takes the low byte first, e.g. 0x0101A8C0 gives 192, 168, 1, 1 in that order, joined by
        // a decoded separator.
        return (ipAddress & 0xFF) + StringDecoder.decode("", "")
                + ((ipAddress >> 8) & 0xFF) + StringDecoder.decode("", "") +
                ((ipAddress >> 16) & 0xFF) + StringDecoder.decode("", "") +
                (ipAddress >> 24 & 0xFF);
    }

    @Nullable
    public static ConnectivityManager getConnectivityManager(Context context) {
        ConnectivityManager connMgr = null;

        try {
            // Any Throwable, not just exceptions, is caught here and mapped to null.
            connMgr = (ConnectivityManager) context.getSystemService(StringDecoder.decode("", ""));
        } catch (Throwable ex) {
            connMgr = null;
        }
        return connMgr;
    }
}
