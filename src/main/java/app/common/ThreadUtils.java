/*
 * Provides a shared eight-thread pool for background work and a Handler on the main looper for
 * running work on the UI thread.
 */
package app.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

    public static ExecutorService backgroundExecutor;

    public static Handler mainHandler;

    static {
        // Created once at class load and never shut down in this class; tasks beyond eight running
        // ones wait in the pool's queue.
        backgroundExecutor = Executors.newFixedThreadPool(8);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static void runOnUiThread(Runnable runnable) {
        // Already on the main thread, the runnable runs inline before this call returns; from any
        // other thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void runInBackground(Runnable runnable) {
        getExecutor().execute(runnable);
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        // Always posts, even from the main thread, so the runnable never runs inline.
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static ExecutorService getExecutor() {
        return backgroundExecutor;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }
}
