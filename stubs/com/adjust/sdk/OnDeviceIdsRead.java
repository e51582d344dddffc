// Stands in for the Adjust SDK's com.adjust.sdk.OnDeviceIdsRead (ad-id callback).
package com.adjust.sdk;

public interface OnDeviceIdsRead {
    void onGoogleAdIdRead(String googleAdId);
}
