/*
 * Robolectric checks of how UrlOpener.open routes a request by type. Types 1 and 2, opened from
 * the application context, pass through UrlInterceptorRegistry's interceptor to
 * WebBrowserActivity. Other types and links of the router scheme leave as plain view intents, and
 * an empty URL starts nothing. The tests also check the request text built by createBuilder, the
 * user agent CustomWebView derives from it, and a followed link in WebViewDialogFragment. The
 * registry is a process-wide singleton, so a test that swaps its interceptor puts the app's one
 * back.
 */
package com.pu.teenpatti.cup.android.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import app.core.DeviceReport;
import app.webview.WebRequest;

import com.pu.teenpatti.cup.android.activity.WebBrowserActivity;
import com.snhi.buda.kwa.R;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlOpenerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent nextStarted() {
        // The application shadow records starts made from the application context; each call takes
        // one off and returns null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    // A web link of type 1 (or 2, outside an activity) goes through the app's interceptor into the in-app browser.
    @Test
    public void openType1StartsInAppBrowser() {
        UrlOpener.open(app, 1, new WebRequest("https://example.com/page"));
        Intent intent = nextStarted();
        assertEquals(WebBrowserActivity.class.getName(), intent.getComponent().getClassName());
        // Starting an activity from a non-activity context needs the new-task flag.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // type 2 (web dialog) outside an activity falls back to the browser too
        UrlOpener.open(app, 2, new WebRequest("https://example.com/dialog"));
        // Type 2 outside an activity must reach the same browser activity as type 1.
        assertEquals(WebBrowserActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // An interceptor that answers true takes the link; without one, type 1 opens the browser itself.
    @Test
    public void interceptorDecides() {
        UrlInterceptorRegistry registry = UrlInterceptorRegistry.getInstance();
        UrlInterceptorRegistry.UrlInterceptor appInterceptor = registry.getInterceptor();
        try {
            // A true answer means the interceptor took the link, so UrlOpener starts nothing
            // itself.
            registry.setInterceptor((context, type, params) -> true);
            UrlOpener.open(app, 1, new WebRequest("https://example.com/a"));
            assertNull(nextStarted());

            registry.setInterceptor(null);
            UrlOpener.open(app, 1, new WebRequest("https://example.com/a"));
            assertEquals(WebBrowserActivity.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            // Restored in finally so that a failed assertion cannot leave later tests without the
            // app's interceptor.
            registry.setInterceptor(appInterceptor);
        }
    }

    // Other types, and links of the router's (blank) scheme, leave the app through a view intent; an empty name opens nothing.
    @Test
    public void otherTypesOpenViewIntent() {
        // Type 0 is not routed to the browser, so the market link becomes an implicit view intent
        // with its URI unchanged.
        UrlOpener.open(app, 0, new WebRequest("market://details?id=x"));
        Intent intent = nextStarted();
        assertEquals(Uri.parse("market://details?id=x"), intent.getData());
        assertNull(intent.getComponent());

        UrlOpener.open(app, 1, new WebRequest("://example.com/x"));
        assertEquals(Uri.parse("://example.com/x"), nextStarted().getData());

        UrlOpener.open(app, 1, new WebRequest(""));
        assertNull(nextStarted());
    }

    // The request text: the url, the appended pieces, then the version param.
    @Test
    public void builderComposesUrlThenParams() {
        String text = UrlOpener.createBuilder("https://example.com/p").build().toString();
        assertTrue(text, text.startsWith("https://example.com/p"));
        // The version param comes last; with version code 12, for example, the text would end in
        // ?=12.
        assertTrue(text, text.endsWith("?=" + DeviceReport.getVersionCode()));
        // buildUserAgent must equal the given agent, one space, then the trimmed request text
        // built for an empty URL.
        assertEquals("UA " + UrlOpener.createBuilder("").build().toString().trim(),
                CustomWebView.buildUserAgent("UA"));
    }

    // A link followed in the web dialog (type 2) loads that link, not the first page again.
    @Test
    public void dialogLinkLoadsRequestedUrl() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.layout_web_dialog_fragment, null);
        // initWebView wires the dialog's WebView on an inflated layout without showing the dialog.
        WebViewDialogFragment.Companion.newInstance("https://example.com/dialog", null).initWebView(root);
        WebView webView = root.findViewById(R.id.webView);
        String next = "https://example.com/next";
        // The client takes the navigation and loads the link into the same view, so the last
        // loaded URL becomes next.
        assertTrue(shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, CustomWebViewTest.request(next, true)));
        assertEquals(next, shadowOf(webView).getLastLoadedUrl());
    }
}
