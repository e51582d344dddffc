/*
 * Wraps a WebView inflated from a layout, plus an error blank view that covers the page while it
 * loads or after it fails. Page events pass through the delegating chrome and view clients
 * installed in configureWebView. These update loadFailed and the page-loaded state, then either
 * schedule a delayed hide of the blank view through the handler or show the error state. Clients
 * set from outside become delegates of these wrappers instead of replacing them. URLs not excluded
 * by prefix are handed to the system as intents. A destroyed web view is parked in retiredWebView
 * and torn down later or on detach.
 */
package com.pu.teenpatti.cup.android.webview;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import com.pu.teenpatti.cup.android.widget.ErrorBlankView;
import com.snhi.buda.kwa.R;
import com.tencent.bugly.crashreport.CrashReport;

import app.common.NetworkUtils;
import app.util.AppContext;
import app.util.Logger;
import app.webview.DelegatingWebChromeClient;
import app.webview.DelegatingWebViewClient;
import app.webview.WebContainer;

import app.text.StringDecoder;

import java.net.URISyntaxException;

import toast.ToastUtil;

/**
 * A view based on {@link app.webview.WebContainer} that includes an error blank layout
 * for error and failure states.
 */
public class CustomWebView extends WebContainer {
    public static final String LOG_TAG = StringDecoder.decode("", "");
    /**
     * Message code on the handler; scheduling, cancelling and handling the delayed hide of the
     * blank view all key on this value.
     */
    public static final int hideBlankMessage = 2;
    /**
     * loadUrlOrScript lets URLs with this prefix skip the failure reset and blank-view scheduling.
     */
    public static final String internalUrlPrefix = StringDecoder.decode("", "");
    /**
     * Set by error callbacks for the current load and cleared by onPageStarted and
     * loadUrlOrScript. onPageFinished reads it to choose between hiding the blank view and showing
     * the error state.
     */
    public boolean loadFailed = false;
    // Whether crash monitor is enabled
    public boolean crashMonitorEnabled = false;

    // Error Blank View, to show when blank view should be shown due to error
    @Nullable
    public ErrorBlankView blankView;

    /**
     * Holds a web view detached by destroyWebView until destroyRetiredWebView removes and destroys
     * it; null when nothing is pending.
     */
    public WebView retiredWebView;

    // Handler callback that hides the blank view.
    public Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            if (msg.what == hideBlankMessage) {
                hideBlankView();
            }
            return true;
        }
    };

    /**
     * Built with the constructing thread's looper, so the delayed hide runs on that thread. The
     * callback reports every message as handled, but only hideBlankMessage does anything.
     */
    public Handler handler = new Handler(messageCallback);

    // Default WebChromeClient, delegating calls to user's WebChromeClient
    public DelegatingWebChromeClient chromeClient = new DelegatingWebChromeClient() {
        @Override
        public void onProgressChanged(final WebView view, final int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Runs on each progress update so the monitor is applied while a page loads. It
            // returns at once unless crashMonitorEnabled is set.
            setJavascriptCrashMonitor(view);
        }
    };

    // Default WebViewClient, delegating events to the user's WebViewClient (if one specified).
    public DelegatingWebViewClient viewClient = new DelegatingWebViewClient() {
        // Tries to open the url as an intent unless it starts with one of the excluded prefixes.
        public final boolean tryOpenExternal(final WebView view, String url) {
            // Requires a non-null url; lower-casing makes the four prefix checks case-insensitive.
            String lowerUrl = url.toLowerCase();
            if (lowerUrl.startsWith(StringDecoder.decode("", ""))
                    || lowerUrl.startsWith(StringDecoder.decode("", ""))
                    || lowerUrl.startsWith(StringDecoder.decode("", ""))
                    || lowerUrl.startsWith(StringDecoder.decode("", ""))) {
                // Returning false lets the web view load these URLs itself.
                return false;
            }
            try {
                // The android-app scheme flag exists only from API 22, so older releases parse
                // intent: URIs alone.
                final int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                        ? Intent.URI_INTENT_SCHEME | Intent.URI_ANDROID_APP_SCHEME : Intent.URI_INTENT_SCHEME;
                final Intent intent = Intent.parseUri(url, flags);
                // BROWSABLE limits targets to activities that accept links from a browser, and the
                // cleared component forces resolution by action, data and categories.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                // A selector from the page could still target a specific component.
                intent.setSelector(null);
                getContext().startActivity(intent);
                return true;
            } catch (final URISyntaxException e) {
                // A malformed URI is logged and falls through to return false, so the web view
                // tries to load it normally.
                Logger.error(StringDecoder.decode("", ""), StringDecoder.decode("", "")
                        + e.getLocalizedMessage());
            } catch (final ActivityNotFoundException e) {
                // No app matched, but the URL still counts as handled, so the page does not
                // navigate to it.
                Logger.error(StringDecoder.decode("", ""), StringDecoder.decode("", "")
                        + e.getLocalizedMessage());
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            Logger.debug(StringDecoder.decode("", ""), StringDecoder.decode("", "") + url);

            // retryIfNeeded only injects its script while this flag is true.
            setPageLoaded(true);

            // The blank view is hidden only when there is a network, the url differs from a
            // decoded value, and no error was recorded since the page started. Otherwise the error
            // state is shown.
            if (NetworkUtils.isNetworkAvailable(getContext()) &&
                    !StringDecoder.decode("", "").equalsIgnoreCase(url) && !loadFailed ) {
                // Wait 500 ms. If we don't get any error, then dismiss the blank view.
                scheduleBlankView();
            } else {
                showErrorState();
            }

            super.onPageFinished(view, url);

            // Called last, after the delegate has been told the page finished.
            flushPendingLoads();
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            // Resets the load state at each navigation so an earlier failure does not carry over.
            // It then arms the 500 ms hide, which an error cancels through showErrorState.
            setPageLoaded(false);
            loadFailed = false;
            super.onPageStarted(view, url, favicon);
            Logger.debug(StringDecoder.decode("", ""), StringDecoder.decode("", "") + url);
            scheduleBlankView();
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description,
                                    final String failingUrl) {
            // In this older callback every error marks the load failed. The request-based overload
            // below counts only main-frame errors.
            loadFailed = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.debug(StringDecoder.decode("", ""), StringDecoder.decode("", "")
                    + errorCode + StringDecoder.decode("", "") + failingUrl);

            // retryIfNeeded acts only if the page was already marked loaded. showErrorState then
            // cancels any pending hide and shows the blank view.
            retryIfNeeded();
            showErrorState();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
            // Returning true stops the web view from loading a URL that was handed off as an
            // intent.
            if (handleUrl(view, request.getUrl().toString())) return true;
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public WebResourceResponse shouldInterceptRequest(final WebView view,
                                                          final WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            if (handleUrl(view, url)) return true;
            return super.shouldOverrideUrlLoading(view, url);
        }

        // Shared by both shouldOverrideUrlLoading overloads, so the older and newer callbacks
        // route URLs the same way.
        public final boolean handleUrl(WebView view, final String url) {
            if (tryOpenExternal(view, url)) return true;
            return false;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void onReceivedError(final WebView view, final WebResourceRequest request,
                                    final WebResourceError error) {
            // Failures of subresources such as images or scripts leave loadFailed untouched; only
            // main-frame errors set it.
            if (request.isForMainFrame()) loadFailed = true;
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
            // The request stays paused until a dialog button is tapped.
            showSslErrorDialog(view, handler, error);
        }
    };

    public DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(final String url, final String userAgent, final String contentDisposition,
                                    final String mimeType, final long contentLength) {
            // Downloads are only logged; nothing is fetched here.
            Logger.debug(StringDecoder.decode("", ""), StringDecoder.decode("", "") + url);
        }
    };

    public View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Without a network only a toast is shown, and nothing reloads.
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtil.showNoNetworkToast(getContext());
                return;
            }
            // Injects the retry script if the page had loaded, then reloads the container.
            retryIfNeeded();
            reload();
        }
    };

    public static String buildUserAgent(final String userAgent) {
        // Removes a decoded token from the default agent and appends, after a space, the trimmed
        // URL from UrlOpener.createBuilder. That URL carries the version, SDK, app, config,
        // install and language parameters.
        return userAgent.replace(StringDecoder.decode("", ""), "") + " " + UrlOpener.createBuilder(StringDecoder.decode("", "")).build().toString().trim();
    }

    public CustomWebView(final Context context) {
        super(context);
        // Every constructor inflates the layout and configures the web view, so mWebView and
        // blankView come from the layout before any load.
        initViews(context);
    }

    public CustomWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CustomWebView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void setJavascriptCrashMonitor(WebView view) {
        if (!isCrashMonitorEnabled()) {
            return;
        }

        try {
            // Exceptions from the monitor are printed and swallowed, so page loading goes on.
            CrashReport.setJavascriptMonitor(view, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showSslErrorDialog(final WebView view, final SslErrorHandler handler, final SslError error) {
        String messageError = "";
        // Unlisted SSL error codes leave the detail text empty, and the formatted resource string
        // is still shown.
        switch (error.getPrimaryError()) {
            case SslError.SSL_EXPIRED:
                messageError = StringDecoder.decode("", "");
                break;
            case SslError.SSL_IDMISMATCH:
                messageError = StringDecoder.decode("", "");
                break;
            case SslError.SSL_NOTYETVALID:
                messageError = StringDecoder.decode("", "");
                break;
            case SslError.SSL_UNTRUSTED:
                messageError = StringDecoder.decode("", "");
                break;
        }

        // The chosen detail text fills the resource string's format argument.
        final String message = view.getContext().getString(R.string.notification_error_ssl_cert_invalid, messageError);
        final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setMessage(message);
        // Both buttons call cancel, so the request that failed its certificate check does not
        // proceed from this dialog.
        builder.setPositiveButton(StringDecoder.decode("", ""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                handler.cancel();
            }
        });
        builder.setNegativeButton(StringDecoder.decode("", ""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                handler.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    public boolean isDebuggable() {
        String status = StringDecoder.decode("", "");
        if (!status.equals(StringDecoder.decode("", ""))) {
            StringDecoder.decode("", "").equals(StringDecoder.decode("", ""));
        }

        Context context = AppContext.getResolvedContext();
        // True when the manifest debuggable flag is set, or when status equals a second decoded
        // value.
        return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) || status.equals(StringDecoder.decode("", "")));
    }

    public boolean tryGoBack(){
        // Returns false when there is no web view or no history, so the caller can handle back
        // itself.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }

        return false;
    }

    public void reloadPage() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    /**
     * Detaches the parked view from its parent before destroy. Any throwable is swallowed, and the
     * field is cleared either way, so a second call does nothing.
     */
    public final void destroyRetiredWebView() {
        if (retiredWebView != null) {
            try {
                Logger.warn(LOG_TAG, StringDecoder.decode("", "") + retiredWebView);
                // To detach the webview and it's child view.
                ViewParent parentViewGroup = retiredWebView.getParent();
                if (parentViewGroup != null) {
                    ((ViewGroup) parentViewGroup).removeView(retiredWebView);
                }
                retiredWebView.destroy();
            } catch (Throwable ignored) {
            }
            retiredWebView = null;
        }
    }

    /**
     * Shows the error blank view and removes pending messages for hiding it from the handler's
     * message queue.
     */
    public void showErrorState() {
        if (blankView == null) {
            return;
        }

        blankView.setOnClickListener(v -> onBlankClick(v));
        // Cancelling the pending hide keeps a 500 ms timer scheduled earlier from dismissing the
        // error.
        if (handler.hasMessages(hideBlankMessage)) {
            handler.removeMessages(hideBlankMessage);
        }

        // Offline shows the no-network state; online shows a generic page-error image and text.
        // Both wire the action button to retryClickListener.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            blankView.setVisibility(VISIBLE);
            blankView.showNoNetworkState();
            blankView.setActionButtonVisibility(View.VISIBLE);
            blankView.setActionButtonListener(retryClickListener);
        } else {
            blankView.setBlankViewType(1);
            blankView.setContent(R.drawable.tp_ic_network_error, R.string.tp_browser_page_error_cannot_open, 0);
            blankView.setVisibility(VISIBLE);
            blankView.setActionButtonListener(retryClickListener);
        }
    }

    @Override
    public void loadUrlOrScript(String url) {
        // These URLs load without clearing loadFailed or rescheduling the blank view, so the
        // current error state is kept.
        if (url.startsWith(internalUrlPrefix)) {
            super.loadUrlOrScript(url);
            return;
        }

        // Any other load clears the failure flag and rearms the 500 ms hide before loading.
        loadFailed = false;
        scheduleBlankView();
        super.loadUrlOrScript(url);
    }


    @Override
    public void onDetachedFromWindow() {
        // Destroys any parked view now, because the delayed task from destroyWebView skips its
        // work once detached.
        destroyRetiredWebView();
        super.onDetachedFromWindow();
    }

    @Override
    public void destroyWebView() {
        if (mWebView != null) {
            mWebView.stopLoading();
            // The view is parked rather than destroyed at once. After 500 ms it is destroyed if
            // the container is still attached; otherwise onDetachedFromWindow handles it.
            retiredWebView = mWebView;
            mWebView = null;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAttachedToWindow()) {
                        return;
                    }
                    destroyRetiredWebView();
                }
            }, 500);
        }
        super.destroyWebView();
    }

    public boolean isCrashMonitorEnabled() {
        return crashMonitorEnabled;
    }

    public void onConfigureWebView(final WebView webView) {

    }

    /**
     * Provide access to the chrome client specified in either the delegate or the extending class.
     *
     * @return chrome client used by the WebContainer web view.
     */
    @Override
    public WebChromeClient getWebChromeClient() {
        return chromeClient.getDelegate();
    }

    /**
     * Provide access to the web view client specified in either the delegate or the extending
     * class.
     *
     * @return web view client used by the WebContainer web view.
     */
    @Override
    public WebViewClient getWebViewClient() {
        return viewClient.getDelegate();
    }

    /**
     * Delegate setWebChromeClient to set (hook to) the delegate client.
     *
     * @param client chrome client to set as the delegate.
     */
    @Override
    public void setWebChromeClient(final WebChromeClient client) {
        // The wrapper, not the given client, goes to the parent, so the progress hook stays in
        // front of the caller's client.
        chromeClient.setDelegate(client);
        super.setWebChromeClient(chromeClient);
    }

    /**
     * @param client web view client to set as the delegate.
     */
    @Override
    public void setWebViewClient(final WebViewClient client) {
        // Wrapping the same way keeps the blank-view and URL handling in front of the caller's
        // client.
        viewClient.setDelegate(client);
        super.setWebViewClient(viewClient);
    }

    public static void onBlankClick(View v) {

    }

    public final void retryIfNeeded() {
        // The script runs only when the page finished loading after the last onPageStarted.
        if (isPageLoaded()) {
            loadScript(StringDecoder.decode("", ""), null);
        }
    }

    public void scheduleBlankView() {
        // Removing first makes repeated calls restart the countdown instead of stacking hides.
        // Calls at 0 ms and 300 ms hide the view at 800 ms.
        if (handler.hasMessages(hideBlankMessage)) {
            handler.removeMessages(hideBlankMessage);
        }
        handler.sendEmptyMessageDelayed(hideBlankMessage, 500);
    }

    public final void hideBlankView() {
        if (blankView == null) {
            return;
        }

        if (blankView.getVisibility() != VISIBLE) {
            return;
        }
        blankView.setVisibility(GONE);
    }

    public final void initViews(Context context) {
        // With attachToRoot true the returned view is this container, so both ids are looked up
        // inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_custom_webview, this, true);
        blankView = view.findViewById(R.id.error_blank_layout);

        // Assigns mWebView from the layout and configures it in the same step.
        configureWebView(mWebView = view.findViewById(R.id.webview));
    }

    /**
     * Configure web view settings
     *
     * @param wv Web view to configure
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public final void configureWebView(final WebView wv) {
        // Debugging is first switched off when either decoded comparison holds. It is then
        // switched on for a debuggable build or when isDebuggable returns true; the later calls
        // win.
        if (StringDecoder.decode("", "").equals(StringDecoder.decode("", ""))
                || StringDecoder.decode("", "").equals(StringDecoder.decode("", ""))) {
            WebView.setWebContentsDebuggingEnabled(false);
        }

        if ((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            WebView.setWebContentsDebuggingEnabled(true);
        if (isDebuggable()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // In the layout editor, configuration stops here, before the cookie and settings calls.
        if (isInEditMode()) return;

        // Third-party cookies are allowed for this web view, and the shared CookieManager accepts
        // cookies app-wide.
        CookieManager.getInstance().setAcceptThirdPartyCookies(wv, true);
        CookieManager.getInstance().setAcceptCookie(true);
        WebSettings ws = wv.getSettings();
        ws.setUserAgentString(buildUserAgent(ws.getUserAgentString()));
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
        // File URLs may load, but pages loaded from files cannot read other file URLs or reach
        // other origins.
        ws.setAllowUniversalAccessFromFileURLs(false);
        ws.setAllowFileAccess(true);
        ws.setAllowFileAccessFromFileURLs(false);
        ws.setAllowContentAccess(true);
        // Database files go into a private app directory named by a decoded string.
        ws.setDatabasePath(getContext().getApplicationContext().getDir(StringDecoder.decode("", ""),
                Context.MODE_PRIVATE).getPath());
        ws.setLoadWithOverviewMode(true);

        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setBlockNetworkImage(false);
        ws.setDefaultTextEncodingName(StringDecoder.decode("", ""));

        // Disable support zoom, even if web page has viewport meta tag indicating
        // user scalable:yes, the zoom controls will not be shown and user can not zoom page.
        ws.setSupportZoom(false);
        ws.setBuiltInZoomControls(false);
        ws.setDisplayZoomControls(false);
        ws.setTextSize(WebSettings.TextSize.NORMAL);
        ws.setMediaPlaybackRequiresUserGesture(false);
        // HTTPS pages never load HTTP subresources.
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        wv.getSettings().setUseWideViewPort(true);

        // Install the delegating clients on the web view.
        wv.setWebChromeClient(chromeClient);
        // The wrappers go straight onto the web view; clients set later through the container
        // become their delegates.
        wv.setWebViewClient(viewClient);

        // Subclass hook, called after settings and clients are in place but before the download
        // listener is set.
        onConfigureWebView(wv);

        wv.setDownloadListener(downloadListener);
        Logger.warn(LOG_TAG, StringDecoder.decode("", "") + wv);
    }
}
