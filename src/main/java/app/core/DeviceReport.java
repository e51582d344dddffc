/*
 * Builds one JSON snapshot of the app and the device. It covers ids, version, language, channel,
 * build fields, IP address, attribution data, advertising ids, storage sizes, memory, screen
 * metrics, SIM and network country, and time zone. collect creates an empty report and fills it
 * only through put, which swallows JSONException so one rejected value does not stop the rest.
 * Optional strings are written only when present. Calls that may throw run in their own try blocks
 * that log the message and continue.
 */
package app.core;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.snhi.buda.kwa.R;

import app.text.StringDecoder;

import java.util.Locale;
import java.util.TimeZone;

import app.common.DeviceIdHelper;
import app.common.LocaleHelper;
import app.common.NetworkUtils;
import app.common.ScreenUtils;
import app.common.StorageUtils;
import app.common.StorageUtils.StorageResolver;
import app.common.SystemInfo;
import app.codec.ChannelUtils;
import app.custom.CustomInfoManager;
import app.custom.LocaleConfig;
import app.custom.SystemRegion;
import app.referrer.AdIdProvider;
import app.referrer.AdjustTracker;
import app.referrer.AttributionTracker;
import app.startup.StartupManager;
import app.util.AppContext;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceReport {

    public static final String tag = StringDecoder.decode("", "");

    @NonNull
    public final JSONObject json;

    public DeviceReport() {
        json = new JSONObject();
    }

    /**
     * Builds a fresh report on every call from the current system state. IP address, memory and
     * storage sizes therefore reflect the moment of the call.
     */
    @NonNull
    public static DeviceReport collect() {
        DeviceReport out = new DeviceReport();

        out.put(StringDecoder.decode("", ""), getInstallId());
        out.put(StringDecoder.decode("", ""), DeviceIdHelper.getUuid());
        out.put(StringDecoder.decode("", ""), DeviceIdHelper.getDeviceId());
        out.put(StringDecoder.decode("", ""), DeviceIdHelper.getUuid());
        out.put(StringDecoder.decode("", ""), getConfigId());
        // getPlaceholder returns an empty string, so TextUtils.isEmpty is true below and this key
        // is not written.
        String placeholder = getPlaceholder();

        if (!TextUtils.isEmpty(placeholder)) {
            out.put(StringDecoder.decode("", ""), placeholder);
        }

        out.put(StringDecoder.decode("", ""), getVersionCode());
        out.put(StringDecoder.decode("", ""), getSdkName());

        out.put(StringDecoder.decode("", ""), LocaleHelper.INSTANCE.getSavedLanguage());
        out.put(StringDecoder.decode("", ""), ChannelUtils.getChannel(StringDecoder.decode("", ""), ""));
        out.put(StringDecoder.decode("", ""), AppContext.getResolvedContext().getResources().getString(R.string.app_name));
        out.put(StringDecoder.decode("", ""), Build.BRAND);
        out.put(StringDecoder.decode("", ""), SystemRegion.INSTANCE.getCountry());
        out.put(StringDecoder.decode("", ""), AppContext.getAppContext().getPackageName());
        out.put(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        out.put(StringDecoder.decode("", ""), String.valueOf(LocaleConfig.INSTANCE.getVersionCode()));
        out.put(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        out.put(StringDecoder.decode("", ""), Build.VERSION.RELEASE);
        out.put(StringDecoder.decode("", ""), Build.MODEL);

        out.put(StringDecoder.decode("", ""), NetworkUtils.getIpAddress(AppContext.getAppContext()));

        // This resolved context is reused for every system service and display metric below.
        Context ctx = AppContext.getResolvedContext();

        out.put(StringDecoder.decode("", ""), SystemInfo.getDeviceId(ctx));

        String adjustAdid = AdjustTracker.INSTANCE.getAdid();
        if (!TextUtils.isEmpty(adjustAdid)) {
            out.put(StringDecoder.decode("", ""), adjustAdid);
        }

        String googleAdid = AdjustTracker.INSTANCE.getGoogleAdId();
        if (!TextUtils.isEmpty(googleAdid)) {
            out.put(StringDecoder.decode("", ""), googleAdid);
        }


        String referrer = AttributionTracker.INSTANCE.getReferrer();
        // Only null is checked here, so an empty referrer is still written, unlike the ad ids,
        // which use TextUtils.isEmpty.
        if (referrer != null) {
            out.put(StringDecoder.decode("", ""), referrer);
        }

        JSONObject params = AttributionTracker.INSTANCE.getParams();
        if (params != null) {
            // The params object is stored as a nested JSONObject, not as its string form.
            out.put(StringDecoder.decode("", ""), params);
        }

        out.put(StringDecoder.decode("", ""), 0);
        out.put(StringDecoder.decode("", ""), StartupManager.INSTANCE.getState());

        // Two locations are measured: the secondary storage found by StorageResolver and the
        // external storage path. Each gives a total and an available size, which become four long
        // values below.
        String externalSdPath = StorageResolver.findSecondaryStorage();
        String internalSdPath = StorageUtils.getExternalStoragePath();

        long sdcardTotalSize = StorageUtils.getTotalSize(externalSdPath);
        long sdcardFreeSize = StorageUtils.getAvailableSize(externalSdPath);

        long sdTotalSize = StorageUtils.getTotalSize(internalSdPath);
        long sdFreeSize = StorageUtils.getAvailableSize(internalSdPath);


        out.put(StringDecoder.decode("", ""), StartupManager.INSTANCE.getState());
        out.put(StringDecoder.decode("", ""), SystemInfo.readHeaderTokens());
        out.put(StringDecoder.decode("", ""), SystemInfo.readScaledValue(ctx));
        out.put(StringDecoder.decode("", ""), SystemInfo.getAvailableMemory(ctx));
        out.put(StringDecoder.decode("", ""), sdTotalSize);
        out.put(StringDecoder.decode("", ""), sdFreeSize);
        out.put(StringDecoder.decode("", ""), sdcardTotalSize);
        out.put(StringDecoder.decode("", ""), sdcardFreeSize);
        out.put(StringDecoder.decode("", ""), LocaleHelper.INSTANCE.getLanguage());
        out.put(StringDecoder.decode("", ""), Build.VERSION.RELEASE);
        out.put(StringDecoder.decode("", ""), Build.MODEL);
        out.put(StringDecoder.decode("", ""), Build.BRAND);
        out.put(StringDecoder.decode("", ""), Build.BOARD);
        out.put(StringDecoder.decode("", ""), Build.CPU_ABI);
        out.put(StringDecoder.decode("", ""), Build.DEVICE);
        out.put(StringDecoder.decode("", ""), Build.MANUFACTURER);
        out.put(StringDecoder.decode("", ""), Build.PRODUCT);

        out.put(StringDecoder.decode("", ""), SystemInfo.getWifiMac(ctx));
        out.put(StringDecoder.decode("", ""), SystemInfo.getDeviceId(ctx));

        out.put(StringDecoder.decode("", ""), ScreenUtils.getScreenWidth(ctx));
        out.put(StringDecoder.decode("", ""), ScreenUtils.getScreenHeight(ctx));
        out.put(StringDecoder.decode("", ""), ctx.getResources().getDisplayMetrics().density);

        // getMemoryClass is the per-app heap limit in megabytes, and isLowRamDevice is a boolean.
        ActivityManager am = (ActivityManager) ctx.getSystemService(StringDecoder.decode("", ""));
        out.put(StringDecoder.decode("", ""), am.getMemoryClass());
        out.put(StringDecoder.decode("", ""), am.isLowRamDevice());

        // Serial and Android id share one try block, so if getSerial throws, the Android id is
        // skipped as well. The message is logged and collection goes on.
        try {
            out.put(StringDecoder.decode("", ""), DeviceIdHelper.getSerial());
            out.put(StringDecoder.decode("", ""), DeviceIdHelper.getAndroidId(ctx));
        } catch (Exception e) {
            Logger.error(tag, e.getMessage());
        }

        // Advertising id
        String gadid = AdIdProvider.INSTANCE.getAdvertisingId();
        if (!TextUtils.isEmpty(gadid)) {
            out.put(StringDecoder.decode("", ""), gadid);
        }

        try {
            // Both values are ISO country codes. If the service lookup or either call fails, the
            // exception is logged and the report keeps going without them.
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(StringDecoder.decode("", ""));
            out.put(StringDecoder.decode("", ""), tm.getSimCountryIso());
            out.put(StringDecoder.decode("", ""), tm.getNetworkCountryIso());
        } catch (Exception e) {
            Logger.error(tag, e.getMessage());
        }

        try {
            TimeZone tz = TimeZone.getDefault();
            // Writes the zone ID, the zone's display name in a locale built from two decoded
            // strings, and the default locale's country.
            out.put(StringDecoder.decode("", ""), tz.getID());
            out.put(StringDecoder.decode("", ""), tz.getDisplayName(new Locale(
                    StringDecoder.decode("", ""), StringDecoder.decode("", ""))));
            out.put(StringDecoder.decode("", ""), Locale.getDefault().getCountry());
        } catch (Exception e) {
            Logger.error(tag, e.getMessage());
        }

        return out;
    }

    public void put(String key, Object val) {
        // JSONObject.put rejects a null key or a non-finite number such as NaN. The exception is
        // printed and swallowed, so that key is simply absent and the caller keeps adding keys.
        try {
            json.put(key, val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static int getVersionCode() {
        // Fixed constant, not read from the package's installed version.
        return 4520000;
    }

    public static String getSdkName() {
        return StringDecoder.decode("", "");
    }

    public static String getInstallId() {
        // The install id is taken from LocaleConfig's channel value.
        return LocaleConfig.INSTANCE.getChannel();
    }

    public static String getConfigId() {
        return CustomInfoManager.getInstance().getCustomInfo();
    }

    public static String getPlaceholder() {
        return "";
    }

    public JSONObject getJson() {
        return json;
    }

    @NonNull
    @Override
    public String toString() {
        // Serializes the current contents, so keys put after an earlier call show up in later
        // calls.
        return json.toString();
    }

}
