/*
 * Process-wide holder for Android contexts. bind records the application and its application
 * context, keeping whichever values were set first, while init always replaces the application.
 * resolveContext and getContextOrDefault pick among an override, the application and a fallback in
 * different orders; the fallback covers an application whose base context is not attached yet.
 * FileUtils.readAsset opens assets through getResolvedContext.
 */
package app.util;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;

public class AppContext {
    public static class Holder {
        public final static AppContext INSTANCE = new AppContext();
    }

    public static AppContext getInstance() {
        return AppContext.Holder.INSTANCE;
    }

    public Application application;
    public Context fallbackContext;
    public Context overrideContext;
    public Context appContext;

    public AppContext() {
    }

    public final void bind(Context context) {
        if (context == null) {
            return;
        }

        if (context instanceof Application) {
            // First value wins: later binds never replace an application or appContext already
            // set.
            if (application == null) {
                application = (Application) context;
            }
            if (appContext == null) {
                appContext = context;
            }
        } else if (context.getApplicationContext() != null) {
            Context ac = context.getApplicationContext();
            if (appContext == null) {
                appContext = ac;
            }
            if (application == null && ac instanceof Application) {
                application = (Application) ac;
            }
        }
    }

    public static void attach(Context context) {
        AppContext.getInstance().bind(context);
    }

    public static Application getApplication() {
        return getInstance().application;
    }

    public static void init(@NonNull Application application) {
        // Set unconditionally before attach, so it replaces any application bound earlier; attach
        // then fills appContext only if it is still null.
        getInstance().application = application;
        attach(application);
    }

    public static Context getAppContext() {
        if (AppContext.getInstance().application != null) {
            return AppContext.getInstance().application.getApplicationContext();
        }
        return AppContext.getInstance().appContext;
    }

    public static void setFallbackContext(@NonNull Context fallbackContext) {
        getInstance().fallbackContext = fallbackContext;
    }

    public void setOverrideContext(Context overrideContext) {
        this.overrideContext = overrideContext;
    }

    public static Context getResolvedContext() {
        return getInstance().resolveContext();
    }

    public static Resources getResources() {
        // Throws NullPointerException when resolveContext returns null.
        return getInstance().resolveContext().getResources();
    }

    public Context resolveContext() {
        if (overrideContext != null) {
            return overrideContext;
        }

        // An application with no base context cannot serve resources yet, so the fallback is used;
        // without a fallback the application is returned anyway, and null when none was bound.
        if (getApplication() != null && getApplication().getBaseContext() == null && fallbackContext != null) {
            return fallbackContext;
        }

        return getApplication();
    }

    public static Context getContextOrDefault() {
        // Unlike resolveContext, this prefers the application's base context and consults the
        // override only when neither that nor a fallback exists.
        if (getApplication() != null && getApplication().getBaseContext() != null) {
            return getApplication().getBaseContext();
        }

        if (getInstance().fallbackContext != null) {
            return getInstance().fallbackContext;
        }

        return getResolvedContext();
    }
}
