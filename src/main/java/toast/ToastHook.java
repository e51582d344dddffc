/*
 * Wraps the Handler inside a Toast so that a window token error while handling a toast message is
 * logged instead of thrown. hookToastHandler reads a private field of Toast, picks a nested class
 * of Toast by a substring of its name, reads a Handler field from that object and swaps in a
 * ToastHandler around the original. Any reflection failure is caught and logged, and the toast is
 * left as it was. The hook has to run before the toast's messages are handled, which is why
 * ToastUtil calls it before show().
 */
package toast;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import app.text.StringDecoder;
import app.util.Logger;

import java.lang.reflect.Field;

/**
 * 通过反射替换Toast内部的Handler，以捕获BadTokenException。
 * 仅在 Build.VERSION.SDK_INT < 26 时生效。
 */
public class ToastHook {
    public static final String TAG = StringDecoder.decode("", "");

    /**
     * Delegating Handler that forwards each message to the Handler it replaced.
     */
    public static class ToastHandler extends Handler {

        public Handler target;

        public ToastHandler(Handler target) {
            // Uses the wrapped handler's Looper so messages are still handled on the same thread.
            // A null target throws here.
            super(target.getLooper());
            this.target = target;
        }

        @Override
        public void handleMessage(Message msg) {
            // Logs each message's what code, then delegates. Only BadTokenException is caught; any
            // other exception from the target propagates.
            try {
                Logger.debug(StringDecoder.decode("", ""), StringDecoder
                        .decode("", "") + msg
                        .what);
                target.handleMessage(msg);
            } catch (WindowManager.BadTokenException e) {
                Logger.error(StringDecoder.decode("", ""), StringDecoder.decode(
                        "", ""));
            }
        }
    }

    public static void hookToastHandler(Toast toast) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return;
        try {
            Field tnField = Toast.class.getDeclaredField(StringDecoder.decode(
                    "", ""));
            tnField.setAccessible(true);
            Object obj = tnField.get(toast);
            // The nested class is chosen by a substring of its name, and the first match wins. If
            // nothing matches, the toast is left untouched and nothing is logged.
            Class[] classes = Toast.class.getDeclaredClasses();
            Class<?> TNClass = null;
            for (Class cls : classes) {
                if (cls.getName().contains(StringDecoder.decode("", ""))) {
                    TNClass = cls;
                    break;
                }
            }
            if (TNClass != null) {
                Field mHandlerField = TNClass.getDeclaredField(StringDecoder.decode(
                        "", ""));
                mHandlerField.setAccessible(true);
                Handler mHandler = (Handler) mHandlerField.get(obj);
                // Returning early when the handler is already wrapped means hooking the same toast
                // twice does not stack wrappers.
                if (mHandler instanceof ToastHandler) return;
                // If the handler read above is null, the ToastHandler constructor throws, and the
                // catch below turns that into a log entry.
                mHandlerField.set(obj, new ToastHandler(mHandler));
            }
        } catch (Exception e) {
            Logger.error(TAG, StringDecoder.decode(
                    "", ""));
        }
    }
}
