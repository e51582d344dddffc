/*
 * Robolectric checks of WebViewFragment as the page sees it. They cover which URL is loaded after
 * WebViewConfig's callbacks rewrite it, and which navigations and popups the view and chrome
 * clients let through. They also cover how certificate errors, geolocation and mixed content are
 * refused, how back presses go either through history or through the page's JavaScript bridge, and
 * how gallery or camera results reach the page's callback. Each test opens a fresh fragment in a
 * new AppCompatActivity via open and then drives its webView, viewClient, chromeClient and
 * bridgeHandler directly. Config changed by a test is reset after it, and chooser results collect
 * in picked.
 */
package app.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewFragmentTest.ShadowFileChooserParams.class)
public class WebViewFragmentTest {
    /** Robolectric has no WebView provider: parses a picker's result as the system WebView does. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        public static Uri[] parseResult(int resultCode, Intent data) {
            // Only an OK result carrying a data URI yields a one-element array; a cancel, a null
            // intent or an intent without data all yield null, which the gallery test expects as
            // its second callback value.
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null
                    ? new Uri[]{data.getData()} : null;
        }
    }


    /**
     * Each chooser callback appends here in call order, so get(0) is the first chooser's answer
     * and get(1) the second; a null entry is a cancelled pick.
     */
    private final List<Uri[]> picked = new ArrayList<>();
    private AppCompatActivity activity;
    private WebViewFragment fragment;

    @After
    public void restoreConfig() {
        // WebViewConfig is shared by all tests; re-initialising restores the app's own config so a
        // builder applied in one test cannot leak into the next.
        WebBrowserManager.INSTANCE.initialize();
    }

    // The fragment on a screen; its arguments' keys are blank constants, so the URL goes under "".
    private void open(String url) {
        Bundle args = new Bundle();
        if (url != null) {
            args.putString("", url);
        }
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = WebViewFragment.newInstance(args);
        // commitNow attaches the fragment synchronously, so its views and clients exist on return;
        // the idle then runs whatever the initial load posted.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowWebView web() {
        return shadowOf(fragment.webView);
    }

    private WebJsBridge pageBridge() throws Exception {
        // The bridge that talks to the page is a private field of the handler, read by reflection;
        // renaming that field breaks both back-handler tests.
        Field f = fragment.bridgeHandler.getClass().getDeclaredField("mWebJsbBridgeImpl");
        f.setAccessible(true);
        return (WebJsBridge) f.get(fragment.bridgeHandler);
    }

    // The fragment loads what the config's callback rewrites the argument to; with no URL it loads "", fullscreen too.
    @Test
    public void loadsRewrittenUrl() {
        // allowAllHosts returning true with a null host list lets any URL load, so only rewriteUrl
        // shapes the address: the asset path gains ?lang=en.
        WebViewConfig.getInstance().applyBuilder(new WebViewConfig.Builder().setCallbacks(new WebViewConfig.Callbacks() {
            public String rewriteUrl(String url) { return url + "?lang=en"; }
            public boolean allowAllHosts() { return true; }
            public List<String> getAllowedHosts() { return null; }
            public void configureSettings(WebSettings settings) { }
            public void handleDownload(Activity a, String url, String disposition, boolean success) { }
        }));
        open("file:///android_asset/page.html");
        assertEquals("file:///android_asset/page.html?lang=en", web().getLastLoadedUrl());

        // Resetting drops the rewriting callback before the no-URL case is checked.
        WebBrowserManager.INSTANCE.initialize();
        open(null);
        assertEquals("", web().getLastLoadedUrl());

        // A custom user agent and fullscreen mode must not change what is loaded when no URL is
        // given.
        WebViewConfig.getInstance().applyBuilder(new WebViewConfig.Builder().setUserAgent("Mozilla/5.0").enableFullscreen());
        open(null);
        assertEquals("", web().getLastLoadedUrl());
    }

    // With the app's config a page may not navigate, nor open a window, to a host not allowed; a local page it may.
    @Test
    public void navigationKeepsToAllowedHosts() {
        WebBrowserManager.INSTANCE.initialize();
        open("file:///android_asset/page.html");
        // A true return means the fragment keeps the navigation from the WebView: a remote host
        // outside the allowed list is blocked, while another asset page is left to load.
        assertTrue(fragment.viewClient.shouldOverrideUrlLoading(fragment.webView, "https://other.example.com/"));
        assertFalse(fragment.viewClient.shouldOverrideUrlLoading(fragment.webView, "file:///android_asset/next.html"));

        // onCreateWindow fills the transport with a popup WebView; the popup's own client must
        // refuse the host, so the main view's last loaded URL stays the first page.
        WebView.WebViewTransport transport = fragment.webView.new WebViewTransport();
        fragment.chromeClient.onCreateWindow(fragment.webView, false, true, new Handler(Looper.getMainLooper()).obtainMessage(0, transport));
        WebView popup = transport.getWebView();
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "https://other.example.com/");
        assertEquals("file:///android_asset/page.html", web().getLastLoadedUrl());
    }

    // A page gets no location and no insecure subresources.
    @Test
    public void noLocationNorMixedContent() {
        open("file:///android_asset/page.html");
        // Starts as true, so the assertion fails both when the prompt is allowed and when the
        // callback never runs.
        boolean[] granted = {true};
        fragment.chromeClient.onGeolocationPermissionsShowPrompt("https://a.example.com", (origin, allow, retain) -> granted[0] = allow);
        assertFalse(granted[0]);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, fragment.webView.getSettings().getMixedContentMode());
    }

    // A certificate error is never let through, whichever button the user taps.
    @Test
    public void sslErrorCancelsLoad() {
        open("file:///android_asset/page.html");
        List<String> answers = new ArrayList<>();
        // The handler records every call, so the list proves cancel was the only answer even after
        // the positive button is pressed.
        SslErrorHandler handler = new SslErrorHandler() {
            public void proceed() { answers.add("proceed"); }
            public void cancel() { answers.add("cancel"); }
        };
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("a", "b", "", ""), "https://a.example.com/");
        fragment.viewClient.onReceivedSslError(fragment.webView, handler, error);
        // The dialog is shown through the main looper, so it is idled before the latest dialog can
        // be read.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("cancel"), answers);
    }

    // Without the page's back handler: back goes back in history, else it is left to the screen.
    @Test
    public void backWithoutPageHandler() {
        open("file:///android_asset/page.html");
        // With history, back is consumed and goBack runs exactly once; without it handleBackPress
        // returns false and leaves the activity running.
        web().setCanGoBack(true);
        assertTrue(fragment.handleBackPress());
        assertEquals(1, web().getGoBackInvocations());

        web().setCanGoBack(false);
        assertFalse(fragment.handleBackPress());
        assertFalse(activity.isFinishing());
    }

    // With the page's back handler: the page is asked; it keeps the screen when it answers an error, else the screen closes.
    @Test
    public void backWithPageHandler() throws Exception {
        open("file:///android_asset/page.html");
        WebJsBridge bridge = pageBridge();
        // Subscribing the page to the back event makes handleBackPress ask the page over the
        // bridge instead of using history.
        bridge.getSubscriptions().add("");

        assertTrue(fragment.handleBackPress());
        shadowOf(Looper.getMainLooper()).idle();
        // The pending callback's id must appear in the evaluated script, since the page answers by
        // that id through handleEvaluate.
        String id = bridge.getPendingCallbacks().keyAt(0);
        assertTrue(web().getLastEvaluatedJavascript().contains(id));
        // An answer object with a true value under the key keeps the activity alive.
        bridge.handleEvaluate("", id, "{\"\":true}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // Clearing the first callback leaves the new request as the only entry, so keyAt(0) is its
        // id; an empty object answer finishes the activity.
        bridge.getPendingCallbacks().clear();
        assertTrue(fragment.handleBackPress());
        bridge.handleEvaluate("", bridge.getPendingCallbacks().keyAt(0), "{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * A minimal chooser request: open mode, no accept types, and capture as given, which is what
     * separates the camera path from the gallery path.
     */
    private WebChromeClient.FileChooserParams params(boolean capture) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    // The picker intents' actions and types are blank constants: register an app that answers them.
    static void answer(Activity activity, Intent intent) {
        // Robolectric's package manager resolves no activity by default, so the picker intent is
        // given a matching app before the chooser runs.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.picker";
        info.activityInfo.name = "com.example.picker.Pick";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private Intent choose(boolean capture) {
        // Every value the fragment passes to the page, null included, is appended to picked.
        ValueCallback<Uri[]> callback = picked::add;
        fragment.chromeClient.onShowFileChooser(fragment.webView, callback, params(capture));
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent is the one the test later answers with receiveResult, which delivers
        // the result back to the activity and its fragment.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    // Gallery: the picked image goes to the page; a cancelled pick hands it nothing.
    @Test
    public void fileChooserGallery() {
        open("file:///android_asset/page.html");
        answer(activity, new Intent("").setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ""));
        Uri image = Uri.parse("content://media/external/images/media/5");

        // The result goes through the shadow parseResult above, so the OK intent's image URI
        // reaches the page as a one-element array.
        shadowOf(activity).receiveResult(choose(false), Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, picked.get(0));

        // A cancel without an intent parses to null, which still reaches the callback as the
        // second entry.
        shadowOf(activity).receiveResult(choose(false), Activity.RESULT_CANCELED, null);
        assertNull(picked.get(1));
    }

    // Capture with the permission granted: the camera writes to a BasicFileProvider URI, which goes to the page.
    @Test
    public void fileChooserCamera() throws Exception {
        // Resets the file provider state kept between tests before a new output URI is made.
        FileChooserTest.resetFileProviderRoots();
        open("file:///android_asset/page.html");
        // Granting the permission up front lets the camera path run without a runtime prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("");
        answer(activity, new Intent(""));

        Intent camera = choose(true);
        Uri output = camera.getParcelableExtra("");
        // The output URI's authority equals the app's package name, so the URI comes from the
        // app's own provider.
        assertEquals(activity.getPackageName(), output.getAuthority());
        // The camera returns no data intent; the page receives the output URI the fragment placed
        // in the camera intent.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{output}, picked.get(0));
    }
}
