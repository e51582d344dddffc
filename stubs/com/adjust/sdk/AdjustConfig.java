// Stands in for the Adjust SDK's com.adjust.sdk.AdjustConfig: keeps what it is configured with.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public Context context;
    public String appToken;
    public String environment;
    public String urlStrategy;
    public LogLevel logLevel;
    public OnAttributionChangedListener onAttributionChangedListener;

    /**
     * Keeps any token and environment; the Adjust SDK checks both and logs invalid values.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setUrlStrategy(String urlStrategy) {
        this.urlStrategy = urlStrategy;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        this.onAttributionChangedListener = listener;
    }
}
