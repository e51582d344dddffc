/*
 * Builds app URLs from a host read out of CustomInfoManager under a decoded key. getAppBaseUrl and
 * getAppUrl prefer a configured URL that starts with a decoded prefix, else append a decoded path
 * and the URL-encoded app name to host; the other getters append fixed decoded paths.
 */
package app.info;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.snhi.buda.kwa.R;

import app.common.UrlParams;
import app.custom.CustomInfoManager;
import app.text.StringDecoder;
import app.util.AppContext;

public class AppInfo {


    /**
     * Read once at class initialization, so later CustomInfoManager changes do not reach this
     * field.
     */
    public static final String host = CustomInfoManager.getInstance().getString(StringDecoder.decode("", ""));

    public static String getAppBaseUrl(){
        String appBaseUrl=CustomInfoManager.getInstance().getString(StringDecoder.decode("", ""));
        // An empty value, or one lacking the prefix, falls back to the host-based URL.
        if(!TextUtils.isEmpty(appBaseUrl)&&appBaseUrl.startsWith(StringDecoder.decode("", ""))){
            return appBaseUrl;
        }
        return host+StringDecoder.decode("", "")+UrlParams.encodeDefault(getAppName());
    }


    public static String getAppUrl() {
        String appUrl=CustomInfoManager.getInstance().getString(StringDecoder.decode("", ""));
        if(!TextUtils.isEmpty(appUrl)&&appUrl.startsWith(StringDecoder.decode("", ""))){
            return appUrl;
        }
        return host+StringDecoder.decode("", "")+UrlParams.encodeDefault(getAppName());
    }



    @NonNull
    public static String getAppName() {
        return AppContext.getResources().getString(R.string.app_name);
    }

    public static String getHomeUrl(){
        return host+StringDecoder.decode("", "");
    }
    public static String getDownloadUrl(){
        return host+StringDecoder.decode("", "");
    }
    public static String getApiUrl(){
        return host+StringDecoder.decode("", "");
    }
    public static String getShareUrl(){
        return host+StringDecoder.decode("", "");
    }
}
