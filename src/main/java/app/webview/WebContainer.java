/*
 * A FrameLayout that holds an optional WebView and forwards most WebView operations to it. While
 * no WebView is attached, each instance call either does nothing or returns a default value such
 * as null, false, 0 or an empty array. Scripts can take two paths: evaluateJs runs them at once,
 * while loadScript and loadOrQueue hold them in pendingLoads until pageLoaded is true, and
 * flushPendingLoads replays them. The expected order of calls is setWebView, then
 * setPageLoaded(true), then flushPendingLoads, and finally destroyWebView, which also drops any
 * scripts still queued.
 */
package app.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.print.PrintDocumentAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.text.StringDecoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WebContainer extends FrameLayout {
    public static final String TAG = WebContainer.class.getSimpleName();
    /**
     * loadUrlOrScript checks URLs against this prefix, and a URL that starts with it is evaluated
     * as script instead of loaded as a page.
     */
    public static final String JS_PREFIX = StringDecoder.decode("", "");
    /**
     * The single WebView that all instance methods forward to. It is null until setWebView is
     * called and becomes null again after destroyWebView, and while it is null every forwarding
     * call is a no-op or returns a default.
     */
    @Nullable
    public WebView          mWebView;
    /**
     * Gate for loadOrQueue: while this is false, scripts are queued instead of run. Only
     * setPageLoaded changes it here, so it must be set true before flushPendingLoads can run
     * anything.
     */
    public boolean pageLoaded = false;
    /**
     * Scripts waiting for the page to load, kept in arrival order. The list is emptied by
     * flushPendingLoads and destroyWebView.
     */
    public List<TaggedCallback> pendingLoads = new ArrayList<>();
    /**
     * Set false by pauseWebView and true by resumeWebView even when no WebView is attached.
     * onVisibleChange does not update it.
     */
    public boolean    visible ;

    public WebContainer(@NonNull Context context) {
        super(context);
    }

    public WebContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WebContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public WebContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Static helpers like this one call WebView's static methods directly, so they work whether or
     * not a WebView is attached.
     */
    public static String findAddress(String addr) {
        return WebView.findAddress(addr);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static PackageInfo getCurrentWebViewPackage() {
        return WebView.getCurrentWebViewPackage();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void clearClientCertificates(Runnable callback) {
        WebView.clearClientCertPreferences(callback);
    }

    public static void setWebContentsDebuggingEnabled(boolean enable) {
        WebView.setWebContentsDebuggingEnabled(enable);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void enableSlowWholeDocumentDraw() {
        WebView.enableSlowWholeDocumentDraw();
    }

    public void flingScroll(int x, int y) {
        if (mWebView != null)
            mWebView.flingScroll(x, y);
    }

    public void goBack() {
        if (mWebView != null)
            mWebView.goBack();
    }

    public void goBackOrForward(int steps) {
        if (mWebView != null)
            mWebView.goBackOrForward(steps);
    }

    public void goForward() {
        if (mWebView != null)
            mWebView.goForward();
    }


    public void invokeZoomPicker() {
        if (mWebView != null)
            mWebView.invokeZoomPicker();
    }


    public void loadData(String data, String mimeType, String encoding) {
        if (mWebView != null)
            mWebView.loadData(data, mimeType, encoding);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if (mWebView != null)
            mWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    /**
     * Treats the string either as script or as a URL. Example: the prefix followed by a()
     * evaluates a() with no result callback. The prefix alone leaves an empty script, which is
     * ignored. Anything else goes to loadUrl.
     */
    public void loadUrlOrScript(String url) {
        if (TextUtils.isEmpty(url)) return;
        if (mWebView==null) return ;
        if (url.startsWith(JS_PREFIX)) {
            // evaluate js script
            String jsScript = url.substring(JS_PREFIX.length());
            if (TextUtils.isEmpty(jsScript)) return;
            mWebView.evaluateJavascript(jsScript, null);
        } else {
            // Only a NullPointerException from loadUrl is swallowed; any other exception reaches
            // the caller.
            try{
                mWebView.loadUrl(url);
            }catch (NullPointerException ne){
                // 忽略加载时的空指针异常
            }

        }
    }

    public void loadUrl(String url, Map<String, String> headers) {
        if (mWebView != null)
            mWebView.loadUrl(url, headers);
    }

    /**
     * Updates the visible flag before the null check, so the flag stays consistent even without a
     * WebView.
     */
    public void pauseWebView(){
        visible = false;
        if(mWebView!=null)
            mWebView.onPause();
    }

    public void resumeWebView(){
        visible = true;
        if(mWebView!=null)
            mWebView.onResume();
    }

    public boolean pageDown(boolean bottom) {
        return mWebView != null && mWebView.pageDown(bottom);
    }

    /**
     * WebView timers are process-wide, so pausing here also affects other WebViews, but the call
     * still needs an attached WebView to be reached.
     */
    public void pauseTimers() {
        if (mWebView != null)
            mWebView.pauseTimers();
    }

    public boolean pageUp(boolean top) {
        return mWebView != null && mWebView.pageUp(top);
    }

    public void postUrl(String url, byte[] postData) {
        if (mWebView != null)
            mWebView.postUrl(url, postData);
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    public void postVisualStateCallback(long requestId, WebView.VisualStateCallback callback) {
        if (mWebView != null)
            mWebView.postVisualStateCallback(requestId, callback);
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    public void postWebMessage(WebMessage message, Uri targetOrigin) {
        if (mWebView != null)
            mWebView.postWebMessage(message, targetOrigin);
    }


    public void reload() {
        if (mWebView != null)
            mWebView.reload();
    }

    public void removeJsInterface(String name) {
        if (mWebView != null)
            mWebView.removeJavascriptInterface(name);
    }


    public void requestFocusNodeHref(Message hrefMsg) {
        if (mWebView != null)
            mWebView.requestFocusNodeHref(hrefMsg);
    }

    public void requestImageRef(Message msg) {
        if (mWebView != null)
            mWebView.requestImageRef(msg);
    }

    /**
     * Does nothing while no WebView is attached, and the interface is not remembered for a WebView
     * set later, so add interfaces after setWebView.
     */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJsInterface(Object object,
                               String name) {
        if (mWebView != null) {
            mWebView.addJavascriptInterface(object, name);
        }

    }

    public void resumeWebTimers() {
        if (mWebView != null)
            mWebView.resumeTimers();
    }

    public void saveWebArchive(String filename) {
        if (mWebView != null)
            mWebView.saveWebArchive(filename);
    }

    public void saveWebArchiveWithCallback(String basename, boolean autoname, ValueCallback<String> callback) {
        if (mWebView != null)
            mWebView.saveWebArchive(basename, autoname, callback);
    }

    /**
     * Checks the API level itself, so below O this is a silent no-op instead of a missing-method
     * failure.
     */
    public void setRendererPriority(int rendererPriority,
                                    boolean waivedWhenNotVisible) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mWebView != null)
                mWebView.setRendererPriorityPolicy(rendererPriority, waivedWhenNotVisible);
        }
    }

    public void stopWebLoading() {
        if (mWebView != null)
            mWebView.stopLoading();
    }


    /**
     * Returns null both below API O and when no WebView is attached, so a null result does not
     * mean that no client was set.
     */
    public WebChromeClient getWebChromeClient() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mWebView != null) {
                return mWebView.getWebChromeClient();
            }
        }
        return null;
    }

    public WebViewClient getWebViewClient() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mWebView != null) {
                return mWebView.getWebViewClient();
            }
        }
        return null;
    }

    public void clearCache(boolean includeDiskFiles) {
        if (mWebView != null)
            mWebView.clearCache(includeDiskFiles);
    }

    public boolean isPrivateBrowsing() {
        return mWebView != null && mWebView.isPrivateBrowsingEnabled();
    }

    /**
     * Empty here; it does nothing unless a subclass overrides it.
     */
    public void onPageIdle() {
    }

    /**
     * Ignores its argument; there is no behaviour unless a subclass overrides it.
     */
    public void onPageLoadHint(String urlNeedPrepared) {

    }

    public boolean zoomIn() {
        return mWebView != null && mWebView.zoomIn();
    }

    public boolean zoomOut() {
        return mWebView != null && mWebView.zoomOut();
    }

    public void zoomBy(float zoomFactor) {
        if (mWebView != null)
            mWebView.zoomBy(zoomFactor);
    }

    public void clearFormData() {
        if (mWebView != null)
            mWebView.clearFormData();
    }

    public void clearHistory() {
        if (mWebView != null)
            mWebView.clearHistory();
    }

    public void clearMatches() {
        if (mWebView != null)
            mWebView.clearMatches();
    }

    public void clearSslPreferences() {
        if (mWebView != null)
            mWebView.clearSslPreferences();
    }

    @Deprecated
    public void clearView() {
        if (mWebView != null)
            mWebView.clearView();
    }

    public WebBackForwardList copyBackForwardList() {
        return mWebView != null ? mWebView.copyBackForwardList() : null;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PrintDocumentAdapter createPrintAdapterFor(String documentName) {
        return mWebView != null ? mWebView.createPrintDocumentAdapter(documentName)
                : null;
    }


    @Deprecated
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public PrintDocumentAdapter createPrintAdapter() {
        return mWebView != null ? mWebView.createPrintDocumentAdapter()
                : null;
    }

    /**
     * Returns an empty array rather than null when detached, so callers can check the length
     * instead of checking for null.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public WebMessagePort[] createWebMessageChannel() {
        return mWebView != null ? mWebView.createWebMessageChannel()
                : new WebMessagePort[0];
    }

    public boolean canGoBack() {
        return mWebView != null && mWebView.canGoBack();
    }

    public boolean canGoBackOrForward(int steps) {
        return mWebView != null && mWebView.canGoBackOrForward(steps);
    }

    public boolean canGoForward() {
        return mWebView != null && mWebView.canGoForward();
    }

    @Deprecated
    public boolean canZoomIn() {
        return mWebView != null && mWebView.canZoomIn();
    }

    @Deprecated
    public boolean canZoomOut() {
        return mWebView != null && mWebView.canZoomOut();
    }

    @Deprecated
    public Picture capturePicture() {
        return mWebView != null ? mWebView.capturePicture()
                : null;
    }

    @ViewDebug.ExportedProperty(category = "")
    public int getContentHeight() {
        return mWebView != null ? mWebView.getContentHeight() : 0;
    }

    public Bitmap getFavicon() {
        return mWebView != null ? mWebView.getFavicon() : null;
    }

    public WebView.HitTestResult getHitTestResult() {
        return mWebView != null ? mWebView.getHitTestResult() : null;
    }

    @ViewDebug.ExportedProperty(category = "")
    public String getOriginalUrl() {
        return mWebView != null ? mWebView.getOriginalUrl() : null;
    }

    public int getProgress() {
        return mWebView != null ? mWebView.getProgress() : 0;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public boolean getRendererPriorityWaivedWhenNotVisible() {
        return mWebView != null && mWebView.getRendererPriorityWaivedWhenNotVisible();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public int getRendererRequestedPriority() {
        return mWebView != null ? mWebView.getRendererRequestedPriority() : 0;
    }

    public float getScale() {
        return mWebView != null ? mWebView.getScale() : 0f;
    }

    public WebSettings getSettings() {
        return mWebView != null ? mWebView.getSettings() : null;
    }

    @ViewDebug.ExportedProperty(category = "")
    public String getTitle() {
        return mWebView != null ? mWebView.getTitle() : null;
    }

    @ViewDebug.ExportedProperty(category = "")
    public String getUrl() {
        return mWebView != null ? mWebView.getUrl() : null;
    }


    public void setDownloadListener(DownloadListener listener) {
        if (mWebView != null)
            mWebView.setDownloadListener(listener);
    }

    public void setInitialScale(int scaleInPercent) {
        if (mWebView != null)
            mWebView.setInitialScale(scaleInPercent);
    }

    public void setNetworkAvailable(boolean networkUp) {
        if (mWebView != null)
            mWebView.setNetworkAvailable(networkUp);
    }

    /**
     * Overrides the FrameLayout method but styles only the inner WebView and does not call super,
     * so the container's own scrollbar style is never changed by this call.
     */
    @Override
    public void setScrollBarStyle(int style) {
        if (mWebView != null)
            mWebView.setScrollBarStyle(style);
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }

    /**
     * Only sets the flag and does not flush pendingLoads; call flushPendingLoads after setting it
     * true.
     */
    public void setPageLoaded(boolean pageLoaded) {
        this.pageLoaded = pageLoaded;
    }

    public void setWebChromeClient(WebChromeClient client) {
        if (mWebView != null)
            mWebView.setWebChromeClient(client);
    }

    public void setWebViewClient(WebViewClient client) {
        if (mWebView != null)
            mWebView.setWebViewClient(client);
    }

    public WebBackForwardList restoreState(Bundle state) {
        return (mWebView != null) ? mWebView.restoreState(state) : null;
    }

    public WebBackForwardList saveState(Bundle outState) {
        return mWebView != null ? mWebView.saveState(outState) : null;
    }

    @Nullable
    public final WebView getWebView() {
        return mWebView;
    }

    /**
     * Only stores the reference and does not add the WebView as a child, although destroyWebView
     * later removes it from this layout.
     */
    public final void setWebView(@Nullable WebView webView) {
        mWebView = webView;
    }

    /**
     * Calls loadOrQueue without forcing: the script runs now if the page is loaded and is queued
     * otherwise.
     */
    public void loadScript(String script, ValueCallback<String> resultCallback) {
        loadOrQueue(script, resultCallback, false);
    }

    /**
     * Runs immediately whatever pageLoaded is, and any Throwable from evaluateJavascript is
     * swallowed. With no WebView the script is dropped and resultCallback is never called.
     */
    public final void evaluateJs(String script, ValueCallback<String> resultCallback) {
        if (mWebView != null) {
            try {
                mWebView.evaluateJavascript(script, resultCallback);
            } catch (Throwable e) {
                // 忽略执行异常
            }
        }
    }

    /**
     * 页面未加载完毕且未强制执行时加入队列，否则立即执行
     */
    public void loadOrQueue(String script, ValueCallback<String> resultCallback, boolean forceLoad) {
        // forceLoad skips the queue even before the page has loaded. With no WebView this
        // immediate path drops the script rather than queueing it.
        if (isPageLoaded() || forceLoad) {
            evaluateJs(script, resultCallback);
        } else {
            // The script is stored as the entry's tag, and flushPendingLoads reads it back from
            // there as the script to run.
            pendingLoads.add(new TaggedCallback(script, resultCallback));
        }

    }

    public void documentHasImages(Message response) {
        if (mWebView != null) mWebView.documentHasImages(response);
    }


    /**
     * 移除并销毁WebView
     */
    public void destroyWebView(){
        if(mWebView!=null){
            // Removed from this layout before being destroyed, so the container never keeps a
            // destroyed WebView as a child.
            removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
            // Nulling the field turns every later forwarding call into a no-op until setWebView is
            // called again.
            mWebView = null;
        }
        // Queued scripts are dropped even if no WebView was attached, and their callbacks are
        // never invoked.
        pendingLoads.clear();
    }
    /**
     * Unlike evaluateJs, this skips null or empty scripts, passes no result callback, and lets
     * exceptions from evaluateJavascript propagate.
     */
    public void evaluateJsSafe(String script){
        if(TextUtils.isEmpty(script)) return ;
        if(mWebView==null) return ;
        mWebView.evaluateJavascript(script,null);
    }

    public void flushPendingLoads(){
        if(!pendingLoads.isEmpty()){
            // Copied and cleared before the replay because loadScript may add to pendingLoads
            // during the loop. Example: three queued scripts with pageLoaded true run in order and
            // leave the queue empty; with pageLoaded false the same three are queued again.
            List<TaggedCallback> messages = new ArrayList<>(pendingLoads);
            pendingLoads.clear();
            for(TaggedCallback message:messages){
                // Null entries are skipped and are not kept.
                if(message!=null) loadScript(message.tag,message.resultCallback);
            }
        }

    }

    /**
     * Empty here; visibility changes have no effect unless a subclass overrides this.
     */
    public void onVisibleChange(boolean visible){
    }


}
