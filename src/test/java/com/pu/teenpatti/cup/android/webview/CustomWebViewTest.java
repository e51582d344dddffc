/*
 * Robolectric checks of CustomWebView's own client behaviour. They cover the no-network blank view
 * and its retry button, link overrides handed to a client the user sets, certificate errors that
 * are always cancelled, and blocked mixed content. The tests share one view built on the
 * application context and call its viewClient directly. request builds a fixed GET
 * WebResourceRequest, and other test classes reuse it to tell main-frame loads from subresource
 * loads.
 */
package com.pu.teenpatti.cup.android.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.snhi.buda.kwa.R;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomWebViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CustomWebView view = new CustomWebView(app);
    private final WebView webView = view.getWebView();

    // A finished page without a network shows the no-network blank view; retry then only toasts; a new page start hides it after 500 ms.
    @Test
    public void blankViewOnNoNetwork() {
        // Robolectric reports no connected network, so finishing any page shows the network error
        // text with the retry button.
        view.viewClient.onPageFinished(webView, "https://example.com/");
        assertEquals(View.VISIBLE, view.blankView.getVisibility());
        assertEquals(app.getString(R.string.web_net_error),
                ((TextView) view.blankView.findViewById(R.id.blank_text)).getText().toString());
        View retry = view.blankView.findViewById(R.id.blank_action_button);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        assertEquals(app.getString(R.string.no_network_toast), ShadowToast.getTextOfLatestToast());

        // The blank view is hidden after a 500 ms delay, so the looper is advanced by exactly that
        // much before checking.
        view.viewClient.onPageStarted(webView, "https://example.com/", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, view.blankView.getVisibility());
    }

    // A link is not opened as an intent; the user's client decides whether the page keeps it.
    @Test
    public void linkOverrideGoesToUserClient() {
        // With no user client the override answers false, so the WebView keeps the otherapp link
        // itself.
        assertFalse(view.viewClient.shouldOverrideUrlLoading(webView, "otherapp://open"));
        // The user client's answer is passed straight through: true for otherapp: links, false for
        // https.
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView v, String url) {
                return url.startsWith("otherapp:");
            }
        });
        assertTrue(view.viewClient.shouldOverrideUrlLoading(webView, "otherapp://open"));
        assertFalse(view.viewClient.shouldOverrideUrlLoading(webView, "https://example.com/"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // Whichever button of the certificate error dialog is tapped, the load is cancelled.
    @Test
    public void sslErrorDialogNeverProceeds() {
        // Stays null if neither method is called, so the assertion also catches a dialog that
        // answers nothing.
        String[] answer = {null};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void proceed() { answer[0] = "proceed"; }
            @Override public void cancel() { answer[0] = "cancel"; }
        };
        // The dialog needs an activity window, so the error is raised for a WebView built on a
        // set-up activity rather than on the shared application-context view.
        WebView page = new WebView(Robolectric.buildActivity(AppActivity.class).setup().get());
        view.viewClient.onReceivedSslError(page, handler, new SslError(SslError.SSL_UNTRUSTED,
                new SslCertificate("example.com", "ca", "", ""), "https://example.com/"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's listener runs through the main looper, so it is idled before the handler's
        // answer is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", answer[0]);
    }

    // A secure page may not load scripts or frames over plain http.
    @Test
    public void mixedContentNeverAllowed() {
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
    }

    /**
     * Only the URL and the main-frame flag vary; the method, gesture, redirect and headers are
     * fixed, so a test changes one of those two at a time.
     */
    public static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
