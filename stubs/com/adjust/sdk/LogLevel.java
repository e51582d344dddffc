// Stands in for the Adjust SDK's com.adjust.sdk.LogLevel.
package com.adjust.sdk;

public enum LogLevel {
    /**
     * Only VERBOSE; the Adjust SDK defines further levels.
     */
    VERBOSE
}
