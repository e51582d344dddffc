/*
 * Reports the pixel height and width of the default display, read through the window manager into
 * a fresh DisplayMetrics.
 */
package app.common;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.text.StringDecoder;

public class ScreenUtils {

    public static int getScreenHeight(Context context) {
        // A null context yields 0 instead of throwing, so callers must treat 0 as an unknown size.
        if (context != null) {
            DisplayMetrics dm = new DisplayMetrics();
            // The service name comes from StringDecoder and the result is cast to WindowManager,
            // so that name must select the window manager service.
            WindowManager manager = (WindowManager) context.getSystemService(StringDecoder.decode("", ""));
            manager.getDefaultDisplay().getMetrics(dm);
            return dm.heightPixels;
        }
        return 0;
    }

    public static int getScreenWidth(Context context) {
        if (context != null) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager manager = (WindowManager) context.getSystemService(StringDecoder.decode("", ""));
            manager.getDefaultDisplay().getMetrics(dm);
            return dm.widthPixels;
        }
        return 0;
    }

}
