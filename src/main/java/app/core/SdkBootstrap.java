/*
 * Sets up the SDK in a fixed order. start first initializes AppContext, then sets whether Logger
 * is disabled, then stores a default id as CustomInfoManager's fallback. Default link routes are
 * registered only in the main process. resolveId later reads the stored custom info and falls back
 * to that same default id when it is empty.
 */
package app.core;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import app.custom.CustomInfoManager;
import app.deeplink.DefaultLinkRouter;
import app.util.AppContext;
import app.util.Logger;

import app.text.StringDecoder;

public class SdkBootstrap {

    public static void start(Application application, boolean isMainProcess) {
        AppContext.init(application);
        checkEnvironment();
        saveId();
        // Other processes get the context, logging and id setup but no link routes.
        if (isMainProcess) {
            registerLinkRoutes(application);
        }
    }

    public static void validateContext(Context context) {
        checkEnvironment();
    }

    public static void checkEnvironment() {
        // The result depends only on comparing two decoded constants, so it is the same on every
        // device and call.
        Logger.setDisabled(StringDecoder.decode("", "").equals(StringDecoder.decode("", "")));
    }

    public static void saveId() {
        CustomInfoManager.getInstance().setFallback(getDefaultId());
    }

    public static void registerLinkRoutes(Application application) {
        DefaultLinkRouter.INSTANCE.registerDefaults();
    }

    public static String resolveId() {
        String info = CustomInfoManager.getInstance().getCustomInfo();
        // TextUtils.isEmpty treats null and "" alike, so both lead to the default id.
        if (TextUtils.isEmpty(info)) {
            info = getDefaultId();
        }
        return info;
    }

    public static String getDefaultId() {
        // Chooses among decoded constants. When the first value neither equals nor starts with its
        // comparands, the result depends on a second prefix check: either a string with one part
        // replaced, or a plain constant. Otherwise a fixed fallback is returned.
        if (!StringDecoder.decode("", "").equals(StringDecoder.decode("", ""))
                && !StringDecoder.decode("", "").startsWith(StringDecoder.decode("", ""))) {
            if (StringDecoder.decode("", "").startsWith(StringDecoder.decode("", ""))) {
                return StringDecoder.decode("", "").replace(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
            } else {
                return StringDecoder.decode("", "");
            }
        } else {
            return StringDecoder.decode("", "");
        }
    }
}
