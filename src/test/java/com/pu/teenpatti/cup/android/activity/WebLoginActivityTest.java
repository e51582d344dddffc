/*
 * Robolectric checks of the web login round trip. LoginEntry.login on the game screen starts
 * WebLoginActivity for a result. The login screen then turns page data, a back press or a failed
 * main-frame load into a result code and intent, and feeding that result back to the caller
 * delivers JSON to the login callback. startLogin must run before returnToCaller, since both use
 * the caller, started and login fields it sets.
 */
package com.pu.teenpatti.cup.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.login.LoginEntry;
import app.login.LoginManager;

import com.pu.teenpatti.cup.android.webview.CustomWebViewTest;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

// The login screen is built but not created: with the blank extra keys, the login url is
// overwritten by the landscape flag (LoginManager.startLogin), and onCreate's load stops on it.
@RunWith(RobolectricTestRunner.class)
public class WebLoginActivityTest {
    /**
     * A single slot the callback lambda can write to; it stays null until the caller receives a
     * result.
     */
    private final JSONObject[] result = {null};
    private AppActivity caller;
    private ShadowActivity.IntentForResult started;
    private WebLoginActivity login;

    // LoginEntry.login from the game screen asks for the login screen's result.
    private void startLogin() {
        caller = Robolectric.buildActivity(AppActivity.class).setup().get();
        LoginEntry.INSTANCE.login(caller, null, json -> result[0] = json);
        started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(WebLoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(LoginManager.REQUEST_CODE_LOGIN, started.requestCode);
        // get() without setup leaves onCreate unrun, for the reason given above the class.
        login = Robolectric.buildActivity(WebLoginActivity.class, started.intent).get();
    }

    private JSONObject returnToCaller() {
        assertTrue(login.isFinishing());
        // Hands the login screen's code and intent back to the caller, which passes them on to the
        // callback registered in startLogin.
        shadowOf(caller).receiveResult(started.intent, shadowOf(login).getResultCode(),
                shadowOf(login).getResultIntent());
        return result[0];
    }

    // The page's data ends the login screen and reaches the caller as result JSON.
    @Test
    public void pageDataReachesCaller() throws Exception {
        startLogin();
        JSONObject user = new JSONObject().put("uid", 7);
        // The user object, {"uid":7}, is wrapped under the key the screen reads and must come back
        // as the same text.
        login.onData(new JSONObject().put("", user).toString());
        assertEquals(user.toString(), returnToCaller().getString(""));
    }

    // Unreadable data keeps the screen; data without the user object is OK without extras; back cancels.
    @Test
    public void loginScreenResults() {
        startLogin();
        login.onData("not json");
        assertFalse(login.isFinishing());
        login.onData("{}");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertNull(shadowOf(login).getResultIntent());

        // A second startLogin replaces the caller, started and login fields, so back is tested on
        // fresh screens.
        startLogin();
        login.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        // The cancel reaches the callback as JSON whose value under the key is the string 0.
        assertEquals("0", returnToCaller().optString(""));
    }

    // A failed image or script keeps the login screen; a failed page ends it with result 1.
    @Test
    public void onlyPageErrorEndsLogin() {
        // This test needs onCreate and the page's client, so the screen is built from newIntent
        // and fully set up.
        login = Robolectric.buildActivity(WebLoginActivity.class, WebLoginActivity.newIntent(
                RuntimeEnvironment.getApplication(), "https://example.com/login", null)).setup().get();
        WebView page = login.webView.getWebView();
        WebViewClient client = shadowOf(page).getWebViewClient();
        WebResourceError error = new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // A subresource request, not for the main frame, fails with the same host-lookup error yet
        // leaves the screen open.
        client.onReceivedError(page, CustomWebViewTest.request("https://example.com/logo.png", false), error);
        assertFalse(login.isFinishing());
        client.onReceivedError(page, CustomWebViewTest.request("https://example.com/login", true), error);
        assertTrue(login.isFinishing());
        // Code 1 differs from both RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell
        // a failed page apart from both.
        assertEquals(1, shadowOf(login).getResultCode());
    }
}
