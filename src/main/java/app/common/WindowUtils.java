/*
 * Adjusts an activity's status bar and system UI: reads the theme color and a dimension resource,
 * sets immersive, fullscreen and light-status-bar flags on the decor view, and sets the status bar
 * color. setImmersiveStatusBar, setLightStatusBar and setStatusBarMode overwrite the decor view's
 * whole visibility value, while setStatusBarColorAndMode edits only the light-status-bar bit. On
 * one manufacturer, matched by a decoded name, setStatusBarColorAndMode also calls
 * setVendorStatusBarFlag, which sets a window flag by reflection.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;

import org.cocos2dx.lib.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.text.StringDecoder;

public class WindowUtils {

    public static int getThemeColor(Activity activity) {
        // Look for an attribute with colorPrimary on theme
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = activity.getTheme();
        // With resolveRefs true, a reference to a color is followed to its value before data is
        // read.
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);

        return typedValue.data;
    }

    public static int getDimensionByIdentifier(Context context) {
        Resources resources = context.getResources();
        // Resource name, type and package all come from decoded strings; an identifier of 0 makes
        // getDimensionPixelSize throw Resources.NotFoundException.
        int resourceId = resources.getIdentifier(StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), StringDecoder.decode("", ""));

        return resources.getDimensionPixelSize(resourceId);

    }

    public static void setImmersiveStatusBar(Activity activity) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        // Replaces any earlier visibility flags rather than adding to them.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public static void setLightStatusBar(Activity activity, boolean light) {
        // On API 23 and later, light == false sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; light == true,
        // or any older API, instead lays content out under a transparent status bar.
        if (!light && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            Window window = activity.getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // 添加绘制系统栏背景的Flag
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Window绘制状态栏背景设置为“透明色”，不遮挡状态栏
            // 如果设置为半透明色，则会遮挡一部状态栏内容
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public static boolean setVendorStatusBarFlag(Activity activity, boolean enabled) {
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            int flag;
            // Class, static field and window method names are all decoded at run time; any lookup
            // or invoke failure is logged and returns false.
            Class<?> flagClass = Class.forName(StringDecoder.decode("", ""));
            Field field = flagClass.getField(StringDecoder.decode("", ""));
            // getInt ignores the object argument for a static field, so passing the class works.
            flag = field.getInt(flagClass);
            Method method = clazz.getMethod(StringDecoder.decode("", ""), int.class, int.class);
            // Passes the flag value and the same flag as mask
            method.invoke(activity.getWindow(), enabled ? flag : 0, flag);
            // true means the reflective call went through, not that the bar visibly changed.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void setStatusBarColorAndMode(Activity activity,@ColorInt  int color,boolean lightMode) {
        Window window = activity.getWindow();
        // Translucent status is cleared and system bar background drawing is enabled, so the color
        // set next is the one drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            int systemUiVisibility = decorView.getSystemUiVisibility();//get old visibility
            // White forces dark icons even when lightMode is false; e.g. Color.WHITE with
            // lightMode false still sets the light-status-bar bit.
            if(color == Color.WHITE||lightMode){
                systemUiVisibility |=(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }else{
                systemUiVisibility &=~ (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            decorView.setSystemUiVisibility(systemUiVisibility);
        }
        // The vendor flag is applied only when Build.MANUFACTURER matches a decoded name, ignoring
        // case; on any other manufacturer the method stops here.
        if (!StringDecoder.decode("", "").equalsIgnoreCase(Build.MANUFACTURER)) {
            return;
        }
        // Passes lightMode, not the white check, so white with lightMode false sets the standard
        // bit but clears the vendor flag.
        setVendorStatusBarFlag(activity,lightMode);

    }
    public static void setStatusBarMode(Activity activity,boolean lightMode) {
        // lightMode true keeps the status bar shown; false also hides it and lays content out
        // fullscreen.
        if (lightMode) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

    }
    public static void setStatusBarColor(Activity activity,@ColorInt  int color) {
        // Always uses dark-background mode, so only Color.WHITE turns on dark icons.
        setStatusBarColorAndMode(activity,color,false);
    }

}
