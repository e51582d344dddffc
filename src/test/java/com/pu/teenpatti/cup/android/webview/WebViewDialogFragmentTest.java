package com.pu.teenpatti.cup.android.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import app.webview.WebBrowserManager;

import com.snhi.buda.kwa.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewDialogFragmentTest {
    private final AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    private WebViewDialogFragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return (WebViewDialogFragment) host.getSupportFragmentManager().findFragmentByTag("");
    }

    private static WebResourceRequest mainFrame(boolean main) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://example.com/d"); }
            public boolean isForMainFrame() { return main; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    // Job 9: the manager shows the page dialog with its params; dismissDialog takes it down.
    @Test
    public void showWebPageThenDismiss() {
        WebBrowserManager.INSTANCE.showWebPage(host, "https://example.com/d", "{\"k\":1}");
        WebViewDialogFragment fragment = shown();
        assertTrue(fragment.getDialog().isShowing());
        assertEquals("{\"k\":1}", fragment.getJsonParams());
        assertTrue(fragment.getView().findViewById(R.id.webView) instanceof WebView);

        WebViewDialogFragment.dismissDialog(host);
        assertNull(shown());
    }

    // A second page replaces the first.
    @Test
    public void showAgainReplacesDialog() {
        WebViewDialogFragment.Companion.show2(host, "https://example.com/1", null);
        WebViewDialogFragment first = shown();
        WebViewDialogFragment.Companion.show2(host, "https://example.com/2", null);
        WebViewDialogFragment second = shown();
        assertNotSame(first, second);
        assertEquals(1, host.getSupportFragmentManager().getFragments().size());
    }

    // Page finished hides the progress and tells the listener; a sub-frame error keeps the dialog, a main-frame error closes it.
    @Test
    public void pageEventsAndErrors() {
        WebViewDialogFragment.Companion.show2(host, "https://example.com/d", null);
        WebViewDialogFragment fragment = shown();
        int[] loaded = {0};
        fragment.setCallback(() -> loaded[0]++);
        WebView webView = fragment.getView().findViewById(R.id.webView);

        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://example.com/d");
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.progress_bar).getVisibility());
        assertEquals(1, loaded[0]);

        shadowOf(webView).getWebViewClient().onReceivedError(webView, mainFrame(false), null);
        assertTrue(shown() != null);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, mainFrame(true), null);
        assertNull(shown());
        assertEquals(2, loaded[0]);
        assertFalse(fragment.isAdded());
    }
}
