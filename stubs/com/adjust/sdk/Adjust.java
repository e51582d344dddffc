// Stands in for the Adjust SDK's com.adjust.sdk.Adjust (ad attribution, not served here): keeps the config it is
// started with and never attributes: no attribution, no adid, and the ad-id callback gets null.
package com.adjust.sdk;

import android.content.Context;

public class Adjust {
    public static AdjustConfig config;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    /**
     * This method and onResume do nothing here; the Adjust SDK tracks sessions with them.
     */
    public static void onPause() {
    }

    public static void onResume() {
    }

    public static void getGoogleAdId(Context context, OnDeviceIdsRead listener) {
        listener.onGoogleAdIdRead(null);
    }

    public static AdjustAttribution getAttribution() {
        return null;
    }

    public static String getAdid() {
        return null;
    }
}
