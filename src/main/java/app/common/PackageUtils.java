/*
 * Reports whether a package is installed by asking PackageManager for its info; a null or empty
 * name and a NameNotFoundException both give false.
 */
package app.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageUtils {
    public static boolean isPackageInstalled(Context context, String pkgname) {
        if(TextUtils.isEmpty(pkgname)){
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(pkgname, 0);
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
