/*
 * Exposes the resolved context's package name as the app id, and that id's String.hashCode as
 * decimal text.
 */
package app.common;

import app.util.AppContext;

public class AppIdentity {

    public static final String packageName = AppContext.getResolvedContext().getPackageName();
    public static final String appId = packageName;
    public static final String appIdHash = String.valueOf(appId.hashCode());

}
