/*
 * Joins the version and identity contracts into one and adds a flavor name.
 */
package app.custom;

public interface AppInfo extends VersionInfo, AppIdentity {
    /**
     * Flavor名
     */
    String getFlavor();
}
