/*
 * Robolectric test that launches SplashActivity from a launcher intent, or from a VIEW intent when
 * -Duri is given. It follows the chain of activities each screen starts and prints each screen's
 * title, finishing state, toast and dialog. It then replays the -Dcalls script calls through
 * JsbBridge.onScript, lets the main looper run and follows any screens those calls start. At the
 * end it prints what the engine bridge recorded.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.JsbBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import com.pu.teenpatti.cup.android.activity.SplashActivity;

/**
 * Starts the app as Android would, under Robolectric, and prints each screen it reaches.
 * mvn -B test -Dtest=StartApp [-Duri=...] [-Dcalls='scene|event|{json};...']
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        String uri = System.getProperty("uri", "");
        Intent intent = uri.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Activity activity = follow(intent, null);
        String calls = System.getProperty("calls", "");
        for (String call : calls.isEmpty() ? new String[0] : calls.split(";")) {
            // The limit of 3 keeps any '|' inside the JSON part. For example, "lobby|login|{}"
            // gives scene lobby, event login and data {}, and missing parts become empty strings.
            // A ';' inside the JSON still splits the call.
            String[] part = call.split("\\|", 3);
            System.out.println("script call on " + activity.getClass().getSimpleName() + ": " + call);
            JsbBridge.onScript(part[0], part.length > 1 ? part[1] : "", part.length > 2 ? part[2] : "");
            // Runs UI work posted by the call, including tasks delayed by up to five seconds of
            // virtual time, before printing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            print(activity);
            follow(next(activity), activity);
        }
        System.out.println("engine received: " + Cocos2dxJavascriptJavaBridge.scripts);
    }

    // Launches each activity that a screen starts, in turn; returns the last screen
    private static Activity follow(Intent intent, Activity last) throws Exception {
        // Stops after ten screens, so screens that keep starting each other cannot loop forever.
        for (int i = 0; intent != null && i < 10; i++) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            try {
                // setup() takes the activity through create, start, resume and becoming visible. A
                // RuntimeException during this ends the chain and returns the previous screen.
                last = Robolectric.buildActivity(type, intent).setup().get();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            } catch (RuntimeException e) {
                System.out.println("screen: " + type.getName() + " failed to open: " + e);
                return last;
            }
            print(last);
            intent = next(last);
        }
        return last;
    }

    private static Intent next(Activity activity) {
        // Checks intents started by the activity itself first, then ones started through the
        // application context.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // An intent without a component names no class to build, so it is printed and the chain
        // stops.
        if (intent != null && intent.getComponent() == null) {
            System.out.println("  starts outside the app: " + intent);
            return null;
        }
        return intent;
    }

    private static void print(Activity activity) {
        System.out.println("screen: " + activity.getClass().getName() + " title=\"" + activity.getTitle()
                + "\" finishing=" + activity.isFinishing());
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // Prints the text of the standard message view when the dialog has one, or else the
            // dialog itself.
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("  dialog: " + (message == null ? dialog : message.getText()));
        }
    }
}
