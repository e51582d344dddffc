package com.pu.teenpatti.cup.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import app.login.LoginEntry;
import app.login.LoginManager;

import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WebLoginActivityTest {
    private final JSONObject[] result = {null};
    private AppActivity caller;
    private ShadowActivity.IntentForResult started;
    private WebLoginActivity login;

    // LoginEntry.login from the game screen opens the login screen for a result.
    private void startLogin() {
        caller = Robolectric.buildActivity(AppActivity.class).setup().get();
        LoginEntry.INSTANCE.login(caller, null, json -> result[0] = json);
        started = shadowOf(caller).getNextStartedActivityForResult();
        login = Robolectric.buildActivity(WebLoginActivity.class, started.intent).setup().get();
    }

    private String returnToCaller() throws Exception {
        assertTrue(login.isFinishing());
        shadowOf(caller).receiveResult(started.intent, shadowOf(login).getResultCode(),
                shadowOf(login).getResultIntent());
        return result[0].getString("");
    }

    // Job 8: the page's data ends the login screen and reaches the caller as result JSON.
    @Test
    public void pageDataReachesCaller() throws Exception {
        startLogin();
        assertEquals(LoginManager.REQUEST_CODE_LOGIN, started.requestCode);
        JSONObject user = new JSONObject().put("uid", 7);
        login.onData(new JSONObject().put("", user).toString());
        assertEquals(user.toString(), returnToCaller());
    }

    // Unreadable data keeps the screen; data without the user object, back, and a page error each fail with their result code.
    @Test
    public void loginResultBranches() throws Exception {
        startLogin();
        login.onData("not json");
        assertFalse(login.isFinishing());
        login.onData("{}");
        assertEquals("-1", returnToCaller());

        startLogin();
        login.onBackPressed();
        assertEquals("0", returnToCaller());

        startLogin();
        WebView webView = login.webView.getWebView();
        shadowOf(webView).getWebViewClient().onReceivedError(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://example.com/login"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        }, new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "offline"; }
        });
        assertEquals("1", returnToCaller());
    }
}
