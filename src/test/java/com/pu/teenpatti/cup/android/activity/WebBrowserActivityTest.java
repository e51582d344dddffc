package com.pu.teenpatti.cup.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import app.webview.BrowserLauncher;
import app.webview.WebViewFragment;

import com.snhi.buda.kwa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static WebBrowserActivity open(Intent intent) {
        return Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
    }

    private static WebViewFragment fragment(WebBrowserActivity activity) {
        return (WebViewFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(WebBrowserActivity.FRAGMENT_TAG);
    }

    private WebBrowserActivity openWithMode(int mode) {
        return open(new Intent(app, WebBrowserActivity.class).putExtra(WebBrowserActivity.EXTRA_MODE, mode));
    }

    // Job 6: the intent BrowserLauncher builds opens the browser, whose fragment WebView loads the resolved url.
    @Test
    public void launcherIntentShowsFragmentWebView() {
        BrowserLauncher.INSTANCE.openUrl(app, "https://example.com/page");
        WebBrowserActivity activity = open(shadowOf(app).getNextStartedActivity());
        WebViewFragment fragment = fragment(activity);

        assertSame(fragment.webView, activity.findViewById(R.id.web_view));
        assertEquals(View.VISIBLE, fragment.webView.getVisibility());
        assertEquals(fragment.url, shadowOf(fragment.webView).getLastLoadedUrl());
    }

    // Default and alternate modes show their own bar and title view; full mode shows none and ignores titles.
    @Test
    public void modesChooseToolbar() {
        WebBrowserActivity alt = openWithMode(WebBrowserActivity.MODE_ALT);
        assertEquals(View.GONE, alt.appBarLayout.getVisibility());
        assertEquals(View.VISIBLE, alt.appBarLayoutAlt.getVisibility());
        assertSame(alt.findViewById(R.id.toolbar_title_1), alt.titleView);
        assertNotNull(alt.getSupportActionBar());

        WebBrowserActivity full = openWithMode(WebBrowserActivity.MODE_FULL);
        assertEquals(View.GONE, full.appBarLayout.getVisibility());
        assertEquals(View.GONE, full.appBarLayoutAlt.getVisibility());
        full.onUrl("title");
        assertEquals("", full.titleView.getText().toString());
    }

    // A page title reaches the toolbar; a title that is only a url is dropped.
    @Test
    public void pageTitleShowsInToolbar() {
        WebBrowserActivity activity = openWithMode(WebBrowserActivity.MODE_DEFAULT);
        WebViewFragment fragment = fragment(activity);
        fragment.chromeClient.onReceivedTitle(fragment.webView, "Page title");
        assertEquals("Page title", activity.titleView.getText().toString());
        fragment.chromeClient.onReceivedTitle(fragment.webView, "https://example.com/");
        assertEquals("", activity.titleView.getText().toString());
    }

    // A load error shows the error view; once the page has ended, reload reloads it, and a good load brings the page back.
    @Test
    public void errorViewAndReload() {
        WebBrowserActivity activity = openWithMode(WebBrowserActivity.MODE_DEFAULT);
        WebViewFragment fragment = fragment(activity);
        String url = "file:///android_asset/page.html";
        fragment.load(null, url, true);

        fragment.viewClient.onReceivedError(fragment.webView, -2, "boom", url);
        View error = activity.findViewById(R.id.description_text_view);
        assertEquals("boom", ((TextView) error).getText().toString());
        assertEquals(View.GONE, fragment.webView.getVisibility());

        fragment.viewClient.onPageFinished(fragment.webView, url);
        activity.findViewById(R.id.reload_button).performClick();
        assertEquals(1, shadowOf(fragment.webView).getReloadInvocations());

        fragment.viewClient.onPageStarted(fragment.webView, url, null);
        fragment.viewClient.onPageFinished(fragment.webView, url);
        assertEquals(View.GONE, fragment.errorView.getVisibility());
        assertEquals(View.VISIBLE, fragment.webView.getVisibility());
    }

    // Back goes back in the page history while there is one, then closes the browser.
    @Test
    public void backGoesBackThenCloses() {
        WebBrowserActivity activity = openWithMode(WebBrowserActivity.MODE_DEFAULT);
        WebViewFragment fragment = fragment(activity);
        shadowOf(fragment.webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(fragment.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(fragment.webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // A link another app takes is handed to it and kept out of the page; one no app takes stays in the page.
    @Test
    public void linksOtherAppsTakeLeaveThePage() {
        WebBrowserActivity activity = openWithMode(WebBrowserActivity.MODE_DEFAULT);
        WebViewFragment fragment = fragment(activity);
        assertFalse(fragment.viewClient.shouldOverrideUrlLoading(fragment.webView, "https://example.com/next"));

        Uri other = Uri.parse("otherapp://open/item");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("", other), info);
        assertTrue(fragment.viewClient.shouldOverrideUrlLoading(fragment.webView, other.toString()));
        assertEquals(other, shadowOf(app).getNextStartedActivity().getData());
    }
}
