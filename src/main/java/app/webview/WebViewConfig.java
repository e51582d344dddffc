/*
 * Holds the in-app browser's settings in one lazily created shared instance. A caller fills a
 * Builder and passes it to applyBuilder, and pages then read the getters. rewriteUrl,
 * isHostAllowed, applySettings, dispatchDownload and dispatchActivityResult hand the decision to
 * the given Callbacks or ResultListener. When none is set, each falls back to a fixed default.
 */
package app.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Settings of the in-app browser, filled from a Builder; the callbacks answer per page. */
public class WebViewConfig {
    /**
     * The instance is created on the first getInstance call. getInstance is synchronized, so two
     * threads cannot create two instances through it.
     */
    public static WebViewConfig instance;

    public Class<?> activityClass;
    public String userAgent;
    public String[] primaryUrls;
    public String[] secondaryUrls;
    public String[] extraUrls;
    public String[] externalUrls;
    public boolean fullscreen;
    public boolean debugMode;
    public boolean cacheEnabled;
    public WebChromeClient chromeClient;
    public WebViewClient viewClient;
    public Drawable loadingIcon;
    public Callbacks callbacks;
    public ResultListener resultListener;

    public static synchronized WebViewConfig getInstance() {
        if (instance == null) {
            instance = new WebViewConfig();
        }
        return instance;
    }

    /**
     * Overwrites the eight fields the Builder carries, including null and false values.
     * primaryUrls, externalUrls, cacheEnabled, chromeClient, viewClient and loadingIcon are not
     * touched here and keep their current values.
     */
    public void applyBuilder(Builder builder) {
        userAgent = builder.userAgent;
        secondaryUrls = builder.secondaryUrls;
        extraUrls = builder.extraUrls;
        activityClass = builder.activityClass;
        debugMode = builder.debugMode;
        fullscreen = builder.fullscreen;
        callbacks = builder.callbacks;
        resultListener = builder.resultListener;
    }

    /**
     * True when callbacks is set, which applyBuilder does from the Builder.
     */
    public boolean hasCallbacks() {
        return callbacks != null;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public WebChromeClient getChromeClient() {
        return chromeClient;
    }

    public WebViewClient getViewClient() {
        return viewClient;
    }

    public Drawable getLoadingIcon() {
        return loadingIcon;
    }

    public String[] getPrimaryUrls() {
        return primaryUrls;
    }

    public String[] getSecondaryUrls() {
        return secondaryUrls;
    }

    public String[] getExtraUrls() {
        return extraUrls;
    }

    public String[] getExternalUrls() {
        return externalUrls;
    }

    // Every scheme the browser hands elsewhere: primary, secondary and extra
    public String[] getAllUrls() {
        // Keeps the order primary, secondary, extra, skips null arrays and keeps duplicates. For
        // example, {a}, null and {b, a} give {a, b, a}.
        List<String> all = new ArrayList<>();
        for (String[] urls : new String[][]{primaryUrls, secondaryUrls, extraUrls}) {
            if (urls != null) {
                all.addAll(Arrays.asList(urls));
            }
        }
        return all.toArray(new String[0]);
    }

    public String rewriteUrl(String url) {
        // With no Callbacks the URL passes through unchanged.
        return callbacks != null ? callbacks.rewriteUrl(url) : url;
    }

    // A URL's host is allowed when all are, or when it is one of the listed hosts
    public boolean isHostAllowed(String url) {
        // With no Callbacks, or Callbacks that allow every host, any URL is accepted, null
        // included.
        if (callbacks == null || callbacks.allowAllHosts()) {
            return true;
        }
        // A null URL, or one without a host such as about:blank, has no host. Such a URL is
        // refused once a host list applies.
        String host = url == null ? null : Uri.parse(url).getHost();
        List<String> hosts = callbacks.getAllowedHosts();
        if (host == null || hosts == null) {
            return false;
        }
        for (String allowed : hosts) {
            // The whole host must match, ignoring case. api.example.com matches API.Example.com
            // but not example.com or a.api.example.com.
            if (host.equalsIgnoreCase(allowed)) {
                return true;
            }
        }
        return false;
    }

    public void applySettings(WebSettings settings) {
        // Without Callbacks the settings stay as the WebView made them.
        if (callbacks != null) {
            callbacks.configureSettings(settings);
        }
    }

    public void dispatchDownload(Activity activity, String url, String scheme, boolean success) {
        // With no Callbacks the download event is dropped.
        if (callbacks != null) {
            callbacks.handleDownload(activity, url, scheme, success);
        }
    }

    public void dispatchActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results go only to resultListener and are dropped when none is set.
        if (resultListener != null) {
            resultListener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public interface Callbacks {
        String rewriteUrl(String url);

        boolean allowAllHosts();

        List<String> getAllowedHosts();

        void configureSettings(WebSettings settings);

        void handleDownload(Activity activity, String url, String scheme, boolean success);
    }

    public interface ResultListener {
        void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }

    /**
     * Collects values for applyBuilder. Every setter returns the same Builder for chaining, and
     * unset fields stay null or false.
     */
    public static class Builder {
        public String userAgent;
        public String[] secondaryUrls;
        public String[] extraUrls;
        public Class<?> activityClass;
        public boolean debugMode;
        public boolean fullscreen;
        public Callbacks callbacks;
        public ResultListener resultListener;

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder setSecondaryUrls(String[] secondaryUrls) {
            this.secondaryUrls = secondaryUrls;
            return this;
        }

        public Builder setExtraUrls(String[] extraUrls) {
            this.extraUrls = extraUrls;
            return this;
        }

        public Builder setActivityClass(Class<? extends Activity> activityClass) {
            this.activityClass = activityClass;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Builder setCallbacks(Callbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder setResultListener(ResultListener resultListener) {
            this.resultListener = resultListener;
            return this;
        }

        /**
         * This only turns fullscreen on; a Builder has no call to turn it off again.
         */
        public Builder enableFullscreen() {
            this.fullscreen = true;
            return this;
        }
    }
}
