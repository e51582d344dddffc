/*
 * Compile-time build constants; being static final primitives and strings, they are inlined into
 * any code that reads them.
 */
package app.custom;

public final class AppCustomConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.xl.basic.appcustom";
    public static final String BUILD_TYPE = "release";
    public static final String RELEASE_CHANNEL = "stable";
    public static final String CONFIG_FILE = "app_custom_info.json";

    public static final String PARTNER_TAG = "tp";
}
