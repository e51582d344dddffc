/*
 * Drives JsbBridge.onScript against a running AppActivity. It checks that a login screen is
 * started for a result, returns a cancel, and reads the answer from the stub bridge's scripts
 * list. It then checks that a call made after the activity is destroyed starts nothing.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.pu.teenpatti.cup.android.activity.WebLoginActivity;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.login.LoginManager;

@RunWith(RobolectricTestRunner.class)
public class JsbBridgeTest {

    // The game's script call reaches its handler and the answer goes back to the script.
    // Event names are blank constants, so every call takes the first route: login.
    @Test
    public void scriptCallIsAnswered() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity game = controller.get();
        // scripts is a static list, so it is emptied first and the count below sees only this
        // test's answers.
        Cocos2dxJavascriptJavaBridge.scripts.clear();

        JsbBridge.onScript("lobby", "", "{}");
        // Runs whatever is queued on the main looper before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult login = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(WebLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(LoginManager.REQUEST_CODE_LOGIN, login.requestCode);

        // the user backs out of the login page: the cancel result is the answer
        shadowOf(game).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Cocos2dxJavascriptJavaBridge.scripts.size());
        // After the cancel, exactly one script comes back: the first argument "lobby" followed by
        // a one-field JSON object with the blank key and the value "0".
        assertEquals("lobby{\"\":\"0\"}", Cocos2dxJavascriptJavaBridge.scripts.get(0));

        // once the game screen is gone nothing handles the game's calls
        controller.pause().stop().destroy();
        JsbBridge.onScript("lobby", "", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        // Null means no activity was started, so the call made after destroy reached no handler.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }
}
