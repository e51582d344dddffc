/*
 * Hosts a WebView in a Fragment. It loads a URL taken from the fragment arguments, reports page
 * titles to the host activity, and switches between the page and an error view inflated on demand.
 * Unless WebViewConfig supplies its own clients, the built-in ones send navigations through
 * handleUrlOverride, which hands configured schemes to other activities, and through WebViewConfig
 * host checks. Load state is kept in the shared flags loading and hasError: onPageStart clears
 * both, onPageDone sets loading and may set hasError, and the error callbacks set hasError before
 * calling showError. Titles are cached per URL, with the marker part stripped, and updateTitle
 * re-reads that cache after each client callback. The call order matters: onAttach sets activity,
 * onCreate reads the arguments, and onViewCreated builds the WebView and starts the load, because
 * most methods do nothing until isFragmentReady holds.
 */
package app.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.snhi.buda.kwa.R;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.lib.WebJsbBridge;
import org.json.JSONObject;

import app.common.SystemInfo;
import app.text.StringDecoder;

public class WebViewFragment extends Fragment {
    public static final String tag = StringDecoder.decode("", "");

    /**
     * Set in onAttach only when the context is an AppCompatActivity. isFragmentReady also requires
     * it to be non-null, so without it nearly every method here returns early.
     */
    public AppCompatActivity activity;
    public WebView webView;
    public String url;
    public String title;

    public AtomicBoolean isBusy = new AtomicBoolean(false);

    /**
     * Inflated from the activity's web_error ViewStub on the first showError call and reused after
     * that, because the stub cannot be inflated twice.
     */
    public View errorView;
    public ProgressBar progressBar;

    /**
     * Set in onAttach when the host implements WebCallback and cleared in onDetach. notifyTitle
     * drops titles while it is null.
     */
    public WebCallback titleListener;

    /**
     * Holds the pending chooser from onShowFileChooser until onActivityResult passes the result to
     * it and clears it.
     */
    public FileChooserHandler fileChooserHandler;

    /**
     * Created in setupWebView. It is told about visibility in onPause and onResume, and
     * handleBackPress asks it first.
     */
    public WebBridge bridgeHandler;

    /**
     * Becomes true when a page finishes or a network load is refused while offline, and false when
     * a page starts. showWebContent and the reload button both depend on it.
     */
    public boolean loading;
    /**
     * Stays set across a load once any error callback sets it, and is cleared only by onPageStart
     * or by a subresource HTTP error.
     */
    public boolean hasError;
    /**
     * Comes from the arguments (default true) or from load(). When false, the progress bar is kept
     * at zero and hidden.
     */
    public boolean showProgress;

    // Page titles keyed by page URL
    public HashMap<String, String> pageTitles = new HashMap<>();

    /**
     * Evaluated when the fragment is constructed, so a chrome client registered in WebViewConfig
     * after that point is not used. The anonymous client below is only the fallback.
     */
    public WebChromeClient chromeClient = WebViewConfig.getInstance().getChromeClient() != null ?
            WebViewConfig.getInstance().getChromeClient() : new WebChromeClient() {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                                      Message resultMsg) {
            // A throwaway WebView takes the popup's first navigation. It is never shown; its
            // client sends the URL to this fragment instead.
            WebView v = new WebView(view.getContext());
            v.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // If the URL was handled outside the app, the main view steps back. Otherwise
                    // non-network URLs and network URLs on allowed hosts load here, and other URLs
                    // are dropped. Returning true stops the popup view from loading anything
                    // itself.
                    if (handleUrlOverride(url, true)) {
                        goBackInWebView();
                    } else if (!URLUtil.isNetworkUrl(url) || WebViewConfig.getInstance().isHostAllowed(url)) {
                        loadUrl(url);
                    }
                    return true;
                }
            });
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(v);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Answers the prompt at once with a denial that is not remembered, so the origin is
            // asked again next time.
            callback.invoke(origin, false, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // The bar disappears at 100; for example, progress 40 shows the bar at 40 and progress
            // 100 hides it.
            if (showProgress) {
                progressBar.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
                progressBar.setProgress(progress);
            } else {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
            }
            updateTitle();
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The placeholder loading title that showWebContent posts is never cached, so it
            // cannot overwrite a real title.
            if (!TextUtils.equals(getString(R.string.loading), title)) {
                saveTitle(title);
            }

            // Empty or placeholder titles fall back to the title already cached for the current
            // URL.
            if (TextUtils.isEmpty(title) || TextUtils.equals(getString(R.string.loading), title)) {
                updateTitle();
                return;
            }

            if (hasError) {
                // A title that looks like a URL is not shown. After an error it becomes the
                // loading_fail text; otherwise it becomes null, so the host clears its title.
                if (TextUtils.isEmpty(title) || URLUtil.isValidUrl(title)) {
                    title = getString(R.string.loading_fail);
                }
                notifyTitle(title);
            } else {
                if (URLUtil.isValidUrl(title)) {
                    title = null;
                }
                notifyTitle(title);
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            // Replaces any earlier handler. The result comes back through onActivityResult, which
            // matches REQUEST_CODE_FILE_CHOOSER.
            fileChooserHandler = new FileChooserHandler(filePathCallback, fileChooserParams);
            fileChooserHandler.launchChooser(WebViewFragment.this);
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            super.onPermissionRequest(request);
        }
    };

    /**
     * Like chromeClient, fixed when the fragment is constructed; a view client from WebViewConfig
     * takes priority over the one below.
     */
    public WebViewClient viewClient = WebViewConfig.getInstance().getViewClient() != null ?
            WebViewConfig.getInstance().getViewClient() : new WebViewClient() {
        @Override
        public void onPageFinished(WebView webView, String url) {
            // With launch false, handleUrlOverride only classifies the URL and starts no activity,
            // so a finished page whose scheme is routed elsewhere skips the load-done logic.
            if (!handleUrlOverride(url, false)) {
                onPageDone(url);
            }
            updateTitle();
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            // If the URL was handed to another app, the WebView is hidden so the page is not shown
            // in the background.
            if (handleUrlOverride(url, true)) {
                webView.setVisibility(View.GONE);
            } else {
                onPageStart(url);
            }
            updateTitle();
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // Errors for URLs routed outside the app are ignored so they do not bring up the error
            // view.
            if (!handleUrlOverride(failingUrl, false)) {
                onLoadError(errorCode, description, failingUrl);
            }
            updateTitle();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // In fullscreen mode, HTTP errors for URLs that contain any configured external
            // fragment are ignored, and only the title is refreshed.
            if (WebViewConfig.getInstance().isFullscreen() && urlContainsAny(WebViewConfig.getInstance().getExternalUrls(), request.getUrl().toString())) {
                updateTitle();
                return;
            }
            onHttpError(request, errorResponse);
            updateTitle();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // For primary errors other than the four listed, the code stays empty, and the message
            // is formatted with an empty argument.
            String errorCode = "";
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    errorCode = StringDecoder.decode("", "");
                    break;
                case SslError.SSL_EXPIRED:
                    errorCode = StringDecoder.decode("", "");
                    break;
                case SslError.SSL_IDMISMATCH:
                    errorCode = StringDecoder.decode("", "");
                    break;
                case SslError.SSL_NOTYETVALID:
                    errorCode = StringDecoder.decode("", "");
                    break;
            }
            // Both buttons cancel the handler, so the load never continues past a certificate
            // error. The negative button also shows the error view with the SslError text.
            String message = getString(R.string.notification_error_ssl_cert_invalid, errorCode);
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(message);
            builder.setPositiveButton(StringDecoder.decode("", ""), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.setNegativeButton(StringDecoder.decode("", ""), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                    onSslError(handler, error);
                    updateTitle();
                }

            });
            builder.create().show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Configured app schemes are always taken over, even when handleUrlOverride did not
            // launch them. A network URL on a host that is not allowed is also swallowed, and true
            // stops the WebView from loading it.
            if (handleUrlOverride(url, true) || isAppScheme(url)) {
                return true;
            }
            if (URLUtil.isNetworkUrl(url) && !WebViewConfig.getInstance().isHostAllowed(url)) {
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    public final boolean isAppScheme(String url) {
        if (!isFragmentReady()) {
            return false;
        }
        String[] schemes = WebViewConfig.getInstance().getAllUrls();
        if (TextUtils.isEmpty(url) || schemes == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (uri != null) {
            for (String scheme : schemes) {
                if (scheme.equalsIgnoreCase(uri.getScheme())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks for an exact match that ignores case, unlike the substring test in urlContainsAny.
     */
    public final boolean containsIgnoreCase(String[] urls, String extUrl) {
        if (urls == null || extUrl == null) {
            return false;
        }
        for (String url : urls) {
            if (url.equalsIgnoreCase(extUrl)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The bridge's JSON reply can veto the back action by setting the decoded flag to true.
     * Otherwise the WebView goes back, or the activity finishes when there is no history.
     */
    private void handleBackResult(JSONObject res) {
        boolean error = res.optBoolean(StringDecoder.decode("", ""), false);
        if (error) {
            return;
        }
        goBackOrFinish(true);
    }

    /**
     * Arguments must be non-null in practice, because readArguments in onCreate fails via
     * Objects.requireNonNull if none were set.
     */
    public static WebViewFragment newInstance(Bundle args) {
        WebViewFragment fragment = new WebViewFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Not attached to the container; the fragment manager adds the returned view.
        return inflater.inflate(R.layout.tp_fragment_web, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The WebView must exist before loadInitialUrl. saveTitle then seeds the cache with the
        // argument title for whatever URL the view reports at this point.
        setupWebView(view);
        loadInitialUrl();
        saveTitle(title);
        updateTitle();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);

        readArguments();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }

        if (context instanceof WebCallback) {
            titleListener = (WebCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        titleListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only chooser results are forwarded, and only while the fragment is usable.
        if (requestCode != FileChooserHandler.REQUEST_CODE_FILE_CHOOSER || !isFragmentReady()) {
            return;
        }

        if (fileChooserHandler != null) {
            fileChooserHandler.onActivityResult(requestCode, resultCode, data);
            // Cleared so that a later result cannot reach a callback that has already been
            // answered.
            fileChooserHandler = null;
        }
    }

    @Override
    public void onPause() {

        if (webView != null) {
            // Pauses the WebView's own processing before the bridge is told the page is hidden.
            webView.onPause();
        }
        if (bridgeHandler != null) {
            bridgeHandler.notifyVisibleChange(false);
        }

        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        if (webView != null) {
            webView.onResume();
        }

        if (bridgeHandler != null) {
            // The bridge is asked to refresh before it is told the page is visible again.
            bridgeHandler.notifyRefresh();
            bridgeHandler.notifyVisibleChange(true);
        }
    }

    @Override
    public void onDestroy() {

        if (webView != null) {
            // The view is removed from its parent before destroy(). Setting the field to null
            // makes later null checks skip the released view.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }

            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }

    /**
     * Missing arguments fail here. A missing URL becomes an empty string before
     * WebViewConfig.rewriteUrl, and progress display defaults to on.
     */
    public final void readArguments() {
        Bundle args = getArguments();

        Objects.requireNonNull(args);
        title = args.getString(StringDecoder.decode("", ""), null);

        String rawUrl = args.getString(StringDecoder.decode("", ""), null);
        showProgress = args.getBoolean(StringDecoder.decode("", ""), true);

        if (rawUrl == null) {
            rawUrl = "";
        }

        url =  WebViewConfig.getInstance().rewriteUrl(rawUrl);
    }

    // Returns true when the URL was handled outside this WebView
    public final boolean handleUrlOverride(String url, boolean launch) {
        // Primary and extra schemes become an intent; primary ones are limited to this app's
        // package. If an activity resolves it, it is started only when launch is true,
        // dispatchDownload is told true, and true is returned; otherwise dispatchDownload is told
        // false. A secondary scheme is handled only on launch, and only one specific scheme, which
        // goes to openExternalUri; other secondary schemes reach the final false.
        if (!isFragmentReady()) {
            return false;
        }

        if (isAppScheme(url)) {
            Uri uri = Uri.parse(url);
            if (uri == null) {
                return false;
            }
            if (containsIgnoreCase(WebViewConfig.getInstance().getPrimaryUrls(), uri.getScheme())
                    || containsIgnoreCase(WebViewConfig.getInstance().getExtraUrls(), uri.getScheme())) {
                // The intent carries the full URI as data, so the receiving activity sees the
                // whole original URL.
                Intent intent =
                        new Intent(StringDecoder.decode("", ""), uri);
                if (containsIgnoreCase(WebViewConfig.getInstance().getPrimaryUrls(), uri.getScheme())) {
                    intent.setPackage(getContext().getPackageName());
                }
                if (activity != null) {
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        if (launch) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            startActivity(intent);
                        }
                        WebViewConfig.getInstance().dispatchDownload(activity, url, uri.getScheme(), true);
                        return true;
                    } else {
                        WebViewConfig.getInstance().dispatchDownload(activity, url, uri.getScheme(), false);
                        return false;
                    }
                }
                return false;
            } else if (containsIgnoreCase(WebViewConfig.getInstance().getSecondaryUrls(), uri.getScheme())) {
                if (!launch) {
                    return false;
                }
                if (StringDecoder.decode("", "").equalsIgnoreCase(uri.getScheme())) {
                    return openExternalUri(uri);
                }

            } else {
                return false;
            }
        } else if (!TextUtils.isEmpty(url)) {
            if (launch) {
                // Non-app URLs with the decoded prefix are opened through SystemInfo, but only
                // when launching.
                if (url.startsWith(StringDecoder.decode("", ""))) {
                    return SystemInfo.openUri(getContext(), Uri.parse(url));
                }
            }

            return false;
        }

        return false;
    }

    /**
     * Returns whether the WebView went back. The activity is finished only when asked to and there
     * was no history.
     */
    public final boolean goBackOrFinish(boolean finishIfNoGoBack) {
        boolean goBack = false;

        if (isFragmentReady()) {
            goBack = goBackInWebView();
        }

        if (finishIfNoGoBack && !goBack) {
            final Activity activity = getActivity();
            if (activity != null && isFragmentReady()) {
                activity.finish();
            }
        }

        return goBack;
    }

    /**
     * Looks the stub up in the activity, not in the fragment view. Once inflated, the cached
     * errorView is reused.
     */
    public final void showError(String msg) {
        if (!isFragmentReady() || activity == null) {
            return;
        }

        ViewStub viewStub = activity.findViewById(R.id.web_error);
        if (errorView == null && viewStub != null) {
            errorView = viewStub.inflate();
        }

        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);

            TextView textView = errorView.findViewById(R.id.description_text_view);
            textView.setText(msg);

            View reloadView = errorView.findViewById(R.id.reload_button);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reload works only while loading is true, which happens after a page finished
                    // or an offline refusal, so taps during an active load are ignored.
                    if (loading) {
                        reloadPage();
                    }
                }
            });
        }
    }

    public final boolean openExternalUri(Uri uri) {
        String host = uri.getHost();
        if (host == null) {
            return SystemInfo.openUri(getContext(), uri);
        } else {
            return SystemInfo.openPrefixedUri(getContext(), host);
        }
    }

    public final boolean urlContainsAny(String[] urls, String url) {
        if (!isFragmentReady() || TextUtils.isEmpty(url) || urls == null) {
            return false;
        }
        for (String part : urls) {
            if (url.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public Bitmap captureScreenshot() {
        // Needs setupWebView to have run first. RGB_565 drops alpha, and a picture with zero width
        // or height gives null instead of an empty bitmap.
        Picture pic = webView.capturePicture();
        int width = pic.getWidth();
        int height = pic.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        pic.draw(new Canvas(result));
        return result;
    }

    public final void reloadPage() {
        if (!isFragmentReady()) {
            return;
        }

        // Prefers the WebView's current URL and falls back to the argument URL. With no current
        // URL, it does a fresh load rather than reload(). When offline, it sets loading to true so
        // the reload button keeps working.
        String currentUrl = webView == null ? null : webView.getUrl();
        String nextUrl = TextUtils.isEmpty(currentUrl) ? url : currentUrl;
        if (URLUtil.isNetworkUrl(nextUrl)) {
            if (isNetworkAvailable()) {
                if (TextUtils.isEmpty(currentUrl)) {
                    loadUrl(nextUrl);
                } else {
                    webView.reload();
                }
            } else {
                hasError = true;
                loading = true;
                showError(getString(R.string.web_net_error));
            }
        } else {
            if (TextUtils.isEmpty(currentUrl)) {
                loadUrl(nextUrl);
            } else {
                webView.reload();
            }
        }
    }

    public final void onPageStart(String url) {
        if (!isFragmentReady()) {
            return;
        }
        // Resetting both flags here lets a new page recover from an earlier error.
        loading = false;
        hasError = false;

        WebViewConfig.getInstance().isHostAllowed(url);
        showWebContent();
    }

    public final void showWebContent() {
        if (!isFragmentReady() || activity == null) {
            return;
        }

        // Trace after an error: onPageStart sets loading to false, so this branch hides the error
        // view and keeps the WebView hidden. onPageDone then sets loading to true, this method
        // sees the error view gone, and the else branch shows the page.
        if (errorView != null && errorView.getVisibility() != View.GONE && !loading) {
            errorView.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);

            // Sends the placeholder title through the chrome client, which skips caching it and
            // only refreshes the title from the cache.
            chromeClient.onReceivedTitle(webView, activity.getString(R.string.loading));
        } else {
            webView.setVisibility(View.VISIBLE);
        }
    }

    public final void onPageDone(String url) {
        if (!isFragmentReady()) {
            return;
        }
        // hasError from callbacks during this load is kept. If none fired, a network URL loaded
        // while offline still counts as an error.
        loading = true;

        if (!hasError) {
            hasError = URLUtil.isNetworkUrl(url) && !isNetworkAvailable();
        }

        if (hasError) {
            showError(getString(R.string.web_net_error));
        } else {
            showWebContent();
        }
    }

    public final void onLoadError(int errorCode, String description, String failingUrl) {
        if (!isFragmentReady()) {
            return;
        }
        hasError = true;
        showError(description);
    }

    public final void onHttpError(WebResourceRequest request, WebResourceResponse errorResponse) {
        if (!isFragmentReady()) {
            return;
        }

        // Only errors for the main document, with the same host and path as the current URL, keep
        // hasError set. Subresource errors clear it. The status is shown only in debug mode, and
        // an exception while parsing leaves hasError true.
        hasError = true;
        try {
            Uri uri = Uri.parse(webView.getUrl());
            Uri currentUri = request.getUrl();
            if (TextUtils.equals(uri.getHost(), currentUri.getHost()) &&
                    TextUtils.equals(uri.getPath(), currentUri.getPath())) {
                if (WebViewConfig.getInstance().isDebugMode()) {
                    showError(String.format(Locale.getDefault(),
                            StringDecoder.decode("", ""),
                            errorResponse.getStatusCode(), errorResponse.getReasonPhrase()));
                }
            } else {
                hasError = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onSslError(SslErrorHandler handler, SslError error) {
        if (!isFragmentReady()) {
            return;
        }
        hasError = true;
        showError(error.toString());
    }

    /**
     * Goes back only when there is history, and reports whether it did.
     */
    public final boolean goBackInWebView() {
        if (isFragmentReady() && canGoBackInWebView()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public boolean canGoBackInWebView() {
        return isFragmentReady() && webView != null && webView.canGoBack();
    }

    /**
     * Cuts at the first match of the decoded marker. A match at index 10 keeps the first 10
     * characters; a match at index 0, or no match, returns the URL unchanged.
     */
    public final String stripFragment(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        int index = url.indexOf(StringDecoder.decode("", ""));
        return index > 0 ? url.substring(0, index) : url;
    }

    public final void loadUrl(String url) {
        if (!isFragmentReady()) {
            return;
        }

        // Network URLs load only while a network is available; otherwise the error view is shown
        // with hasError and loading set. Other URLs load directly.
        if (URLUtil.isNetworkUrl(url)) {
            if (isNetworkAvailable()) {
                webView.loadUrl(url);
            } else {
                hasError = true;
                loading = true;
                showError(getString(R.string.web_net_error));
            }
        } else {
            webView.loadUrl(url);
        }
    }

    public final void loadInitialUrl() {
        if (isFragmentReady()) {
            loadUrl(url);
        }
    }

    /**
     * Keyed by the current URL after stripFragment; a null URL uses HashMap's null key. It writes
     * only when nothing non-empty is cached yet or the new title is non-empty, so an empty title
     * never replaces a real one.
     */
    public final void saveTitle(String title) {
        if (!isFragmentReady() || webView == null) {
            return;
        }

        if (TextUtils.isEmpty(pageTitles.get(stripFragment(webView.getUrl()))) || !TextUtils.isEmpty(title)) {
            pageTitles.put(stripFragment(webView.getUrl()), title);
        }
    }

    public final void updateTitle() {
        if (!isFragmentReady()) {
            return;
        }
        if (activity == null) {
            return;
        }
        // With no cached title, nothing is sent and the host keeps its previous title. Cached
        // titles then go through the same URL and error mapping as onReceivedTitle.
        String title = pageTitles.get(stripFragment(webView.getUrl()));
        if (TextUtils.isEmpty(title)) {
            return;
        }

        if (hasError) {
            if (TextUtils.isEmpty(title) || URLUtil.isValidUrl(title)) {
                title = activity.getString(R.string.loading_fail);
            }
        } else {
            if (URLUtil.isValidUrl(title)) {
                title = null;
            }
        }

        notifyTitle(title);
    }

    public final void notifyTitle(String title) {
        if (titleListener != null) {
            titleListener.onTitle(title);
        }
    }

    /**
     * Both clients and the bridge are installed here, before loadInitialUrl starts the first load,
     * so even the first navigation goes through them.
     */
    public final void setupWebView(View view) {
        if (!isFragmentReady()) {
            return;
        }

        progressBar = view.findViewById(R.id.web_progress_bar);
        Drawable progressDrawable = WebViewConfig.getInstance().getLoadingIcon();
        if (progressDrawable != null) {
            progressBar.setProgressDrawable(progressDrawable);
        }

        webView = view.findViewById(R.id.web_view);
        webView.setWebViewClient(viewClient);
        webView.setWebChromeClient(chromeClient);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimeType, long contentLength) {
                // Every WebView download is handed to the system DownloadManager, not fetched by
                // the page.
                startDownload(activity, url, userAgent, contentDisposition, mimeType, contentLength);
            }
        });

        bridgeHandler = new WebJsbBridge(webView,this.activity);
        // The bridge object is exposed to page scripts under the decoded name.
        webView.addJavascriptInterface(bridgeHandler, StringDecoder.decode("", ""));

        if (activity != null) {
            WebSettings settings = webView.getSettings();
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

            settings.setJavaScriptCanOpenWindowsAutomatically(true);

            // Multiple-window support is what makes WebView call onCreateWindow above for pop-up
            // requests.
            settings.setSupportMultipleWindows(true);
            settings.setJavaScriptEnabled(true);

            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);

            settings.setUseWideViewPort(true);
            settings.setAllowFileAccess(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);

            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setLoadWithOverviewMode(true);
            // Fixes text at 100 percent, so the system font scale does not resize pages.
            settings.setTextZoom(100);

            // Applied last, so configuration can override any of the defaults above.
            WebViewConfig.getInstance().applySettings(settings);

        }
    }

    public boolean handleBackPress() {
        // When page script has registered a back handler, the press is consumed right away and the
        // outcome is decided later in handleBackResult. Otherwise the view steps back without
        // finishing, and false lets the host handle the press.
        if (bridgeHandler != null && bridgeHandler.hasRegBackPressed()) {
            bridgeHandler.onBackPressed(res -> {
                handleBackResult(res);
            });
            return true;
        } else {
            return goBackOrFinish(false);
        }
    }

    public boolean isFragmentReady() {
        // All of these must hold, so the method is false before onAttach, before the view exists,
        // and while the fragment is being removed.
        return !isRemoving() && getActivity() != null && !isDetached() && isAdded() && getView() != null
                && activity != null;
    }

    public boolean isNetworkAvailable() {
        if (activity != null) {
            // False when there is no activity or no active network.
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(StringDecoder.decode("", ""));
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }

    /**
     * Saves into the public Downloads directory under a file name guessed from the URL, content
     * disposition and MIME type. Enqueue failures are printed and otherwise ignored.
     */
    public final void startDownload(AppCompatActivity activity, String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        if (activity == null) {
            return;
        }
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName)));
            DownloadManager dm = (DownloadManager) activity.getApplication().getSystemService(StringDecoder.decode("", ""));
            if (dm != null) {
                dm.enqueue(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * An empty title keeps the current one. The new showProgress value applies to the next
     * progress callbacks, and the load is skipped unless the fragment is ready.
     */
    public void load(String title, String url, boolean isShowProgress) {
        if (!TextUtils.isEmpty(title)) {
            this.title = title;
        }
        this.showProgress = isShowProgress;
        loadUrl(url);
    }
}
