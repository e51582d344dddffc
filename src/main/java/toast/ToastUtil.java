/*
 * Shows short toasts from a string resource or plain text. Each toast passes through ToastHook
 * before show() so the handler wrapper is in place when its messages run. The no-network variant
 * reuses the resource overload with a fixed string.
 */
package toast;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.snhi.buda.kwa.R;

public class ToastUtil {
    public static void showToast(Context context, @StringRes int resId) {
        Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        ToastHook.hookToastHandler(toast);
        toast.show();
    }

    public static void showToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        ToastHook.hookToastHandler(toast);
        toast.show();
    }

    public static void showNoNetworkToast(Context context) {
        showToast(context, R.string.no_network_toast);
    }
}
