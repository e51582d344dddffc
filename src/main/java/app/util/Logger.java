/*
 * Static wrapper over android.util.Log with one global switch. Each logging method returns without
 * logging unless level equals LEVEL_ON and the tag, and the message where one is taken, are
 * non-null; the throwable variants pass the throwable through to Log. setDisabled and isEnabled
 * write and read that same level field.
 */
package app.util;

public class Logger {
    public static final int LEVEL_NONE  = 0;
    public static final int LEVEL_ON    = 1;

    /**
     * Starts enabled; any value other than LEVEL_ON, not only LEVEL_NONE, silences every logging
     * method.
     */
    public static int level            = LEVEL_ON;

    public static void debug(String tag, String msg) {
        // A null tag or message is dropped silently rather than passed to Log.
        if (level != LEVEL_ON
                || tag == null || msg == null) {
            return;
        }

        android.util.Log.d(tag, msg);
    }

    public static void debugWithThrowable(String tag, String msg, Throwable tr) {
        if (level != LEVEL_ON
                || tag == null || msg == null) {
            return;
        }

        android.util.Log.d(tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        if (level != LEVEL_ON
                || tag == null || msg == null) {
            return;
        }

        android.util.Log.e(tag, msg);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable tr) {
        if (level != LEVEL_ON
                || tag == null || msg == null) {
            return;
        }

        android.util.Log.e(tag, msg, tr);
    }

    /**
     * Formats the throwable into text with getStackTrace and logs that as the message; a null
     * throwable passes the guard because only the tag is checked.
     */
    public static void errorWithStack(String tag, Throwable tr) {
        if (level != LEVEL_ON
                || tag == null) {
            return;
        }

        android.util.Log.e(tag, getStackTrace(tr));
    }

    public static void info(String tag, String msg) {
        if (level != LEVEL_ON
                || tag == null || msg == null) {
            return;
        }

        android.util.Log.i(tag, msg);
    }

    public static void infoWithThrowable(String tag, String msg, Throwable tr) {
        if (level != LEVEL_ON
                || tag == null || msg == null) {
            return;
        }

        android.util.Log.i(tag, msg, tr);
    }

    public static void verbose(String tag, String msg) {
        if (level != LEVEL_ON
                || tag == null || msg == null) {
            return;
        }

        android.util.Log.v(tag, msg);
    }

    public static void verboseWithThrowable(String tag, String msg, Throwable tr) {
        if (level != LEVEL_ON
                || tag == null || msg == null) {
            return;
        }

        android.util.Log.v(tag, msg, tr);
    }

    public static void warn(String tag, String msg) {
        if (level != LEVEL_ON
                || tag == null || msg == null) {
            return;
        }

        android.util.Log.w(tag, msg);
    }

    public static void warnWithThrowable(String tag, String msg, Throwable tr) {
        if (level != LEVEL_ON
                || tag == null || msg == null) {
            return;
        }

        android.util.Log.w(tag, msg, tr);
    }

    public static void warnWithStack(String tag, Throwable tr) {
        if (level != LEVEL_ON
                || tag == null) {
            return;
        }

        // Log.w with only a throwable logs its stack trace with no message text.
        android.util.Log.w(tag, tr);
    }

    public static String getStackTrace(Throwable t) {
        // Log.getStackTraceString returns an empty string for a null throwable.
        return android.util.Log.getStackTraceString(t);
    }

    public static void setDisabled(boolean disabled) {
        // true sets LEVEL_NONE and false restores LEVEL_ON; the change is global for every caller.
        if (disabled) {
            Logger.level = LEVEL_NONE;
        } else {
            Logger.level = LEVEL_ON;
        }
    }

    public static boolean isEnabled() {
        return level == LEVEL_ON;
    }
}
