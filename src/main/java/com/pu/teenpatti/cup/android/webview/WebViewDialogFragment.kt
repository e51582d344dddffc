/*
 * Shows a web page in a frameless, cancelable dialog that fills the screen, with page JavaScript
 * reaching the app through WebJsbBridge. showDialog first dismisses any dialog already shown under
 * the same tag. newInstance stores the URL and optional JSON params in the arguments, and onCreate
 * reads the URL back. onCreateView inflates the layout and initWebView configures and loads the
 * WebView, then onViewCreated sizes the container to the screen. The bridge is told of visibility
 * on each resume and pause. PageLoadListener is called from three places (progress 100, page
 * finished, main-frame error), so it may fire more than once for one page.
 */
package com.pu.teenpatti.cup.android.webview

import android.graphics.Color
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.snhi.buda.kwa.R
import app.common.ScreenUtils
import kotlin.jvm.JvmStatic
import app.util.Logger
import org.cocos2dx.lib.WebJsbBridge
import app.text.StringDecoder
import app.webview.BrowserLauncher
import app.webview.WebBridge

class WebViewDialogFragment : DialogFragment() {
    /**
     * Set only in onCreate; if no URL was given it stays null and the WebView loads nothing.
     */
    private var url: String? = null
    /**
     * Set this before onCreateView. initWebView hands its current value to ProgressChromeClient,
     * which keeps that copy, while the WebViewClient reads the field anew at each event.
     */
    var callback: PageLoadListener? = null
    private var jsBridge: WebBridge? = null
    val jsonParams: String?
        get() {
            val args = getArguments()
            // Null when the fragment has no arguments or the key is absent.
            return args?.getString(argJsonParamsKey)
        }

    init {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.WebViewDialogFragmentStyle)
        setCancelable(true)
    }

    fun initWebView(root: View) {
        val vWebView = root.findViewById<WebView>(R.id.webView)!!
        vWebView.setBackgroundColor(Color.TRANSPARENT)
        vWebView.getBackground().setAlpha(0)

        val settings = vWebView.getSettings()
        settings.setDomStorageEnabled(true)
        settings.setJavaScriptEnabled(true)
        settings.setJavaScriptCanOpenWindowsAutomatically(false)
        settings.setAllowFileAccess(false)
        settings.setSupportZoom(false)
        settings.setBuiltInZoomControls(false)
        settings.setUseWideViewPort(true)
        settings.setSupportMultipleWindows(false)
        // add user agent suffix
        settings.setUserAgentString(
            BrowserLauncher.appendUserAgent(
                settings.getUserAgentString()
            )
        )

        // The bridge gets both the WebView and this fragment; jsBridge keeps it so lifecycle
        // changes can be forwarded.
        val bridge = WebJsbBridge(vWebView, this)
        jsBridge = bridge
        vWebView.addJavascriptInterface(bridge, StringDecoder.decode("", ""))

        vWebView.setWebViewClient(object : WebViewClient() {
            // Every navigation, whatever its host, is loaded inside this same WebView, and
            // returning true stops the default handling.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if (view != null && request != null) {
                    view.loadUrl(request.getUrl().toString())
                }
                return true
            }

            override fun onReceivedError(
                view: WebView?, request: WebResourceRequest?, error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                var logStr = StringDecoder.decode("", "") + url
                // Error code and description are read only on API 23 (M) and later; older devices
                // log just the URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    logStr = logStr + StringDecoder.decode("", "") + error?.getErrorCode().toString() +
                            " " + error?.getDescription().toString()
                }
                Logger.debug(StringDecoder.decode("", ""), logStr)
                // Subresource failures are only logged; only a main-frame failure notifies the
                // listener and closes the dialog.
                if (request == null || !request.isForMainFrame()) {
                    return
                }

                // A failure of the main frame.
                if (callback != null) {
                    callback!!.onPageLoaded()
                }
                // The state-loss variant lets the dialog close even after the host activity has
                // saved its state.
                dismissAllowingStateLoss()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                Logger.debug(StringDecoder.decode("", ""), StringDecoder.decode("", "") + url)
                if (view != null) {
                    view.setVisibility(View.VISIBLE)
                }
                if (callback != null) {
                    callback!!.onPageLoaded()
                }
                hideProgressBar()
            }

            override fun onReceivedSslError(
                view: WebView?, handler: SslErrorHandler?,
                error: SslError?
            ) {
                // SSL errors are handled entirely by CustomWebView's dialog, which receives the
                // handler to proceed or cancel.
                CustomWebView.showSslErrorDialog(view, handler, error)
            }
        })

        vWebView.setWebChromeClient(ProgressChromeClient(callback))

        // The local copy lets the mutable field smart-cast to a non-null String.
        val url = this.url
        if (url != null) {
            vWebView.loadUrl(url)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = getArguments()
        if (args != null) {
            this.url = args.getString(argUrlKey)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.layout_web_dialog_fragment, container)
        initWebView(root)

        return root
    }

    override fun onPause() {
        super.onPause()
        if (jsBridge != null) {
            jsBridge!!.notifyVisibleChange(false)
        }
    }

    override fun onResume() {
        super.onResume()
        if (jsBridge != null) {
            jsBridge!!.notifyVisibleChange(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val container = view.findViewById<ViewGroup>(R.id.container)!!

        val lp = container.getLayoutParams()
        // Both dimensions come from ScreenUtils, so the frameless dialog covers the whole display.
        lp.width = ScreenUtils.getScreenWidth(getActivity())
        lp.height = ScreenUtils.getScreenHeight(getActivity())
        container.setLayoutParams(lp)
    }

    fun hideProgressBar() {
        // getView is null before onCreateView and after the view is destroyed, so a late
        // onPageFinished then does nothing.
        val progressBar = if (getView() == null) null else getView()!!.findViewById<View>(R.id.progress_bar)
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE)
        }
    }

    class ProgressChromeClient(val callback: PageLoadListener?) : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // Only the final value of 100 reaches the listener; intermediate progress values are
            // ignored.
            if (newProgress == 100) {
                if (callback != null) {
                    callback.onPageLoaded()
                }
            }
        }
    }

    interface PageLoadListener {
        // Called once loading ends, whether the page loaded or the main frame failed.
        fun onPageLoaded()
    }

    companion object {
        // data keys
        @JvmField
        val argTitleKey: String = StringDecoder.decode("", "")
        @JvmField
        val argHeaderKey: String = StringDecoder.decode("", "")
        @JvmField
        val argUrlKey: String = StringDecoder.decode("", "")
        @JvmField
        val argJsonParamsKey: String = StringDecoder.decode("", "")

        @JvmStatic
        fun dismissDialog(activity: FragmentActivity?) {
            if (activity == null) {
                return
            }
            // Only a fragment found under this tag that is a DialogFragment is dismissed; a null
            // activity or any other fragment is left alone.
            val fragment =
                activity.getSupportFragmentManager().findFragmentByTag(StringDecoder.decode("", ""))
            if (fragment is DialogFragment) {
                fragment.dismissAllowingStateLoss()
            }
        }

        fun newInstance(url: String, jsonParams: String? = null): WebViewDialogFragment {
            val args = Bundle()
            // A null jsonParams is still stored, as a null string entry.
            args.putString(StringDecoder.decode("", ""), url)
            args.putString(StringDecoder.decode("", ""), jsonParams)
            val fragment = WebViewDialogFragment()
            fragment.setArguments(args)
            return fragment
        }

        fun showDialog(activity: FragmentActivity?, url: String, h5ExtraData: String?) {
            if (activity == null) {
                return
            }
            // Any earlier dialog is dismissed before the new one is shown, so at most one such
            // dialog stays open.
            val lastFragment = activity.getSupportFragmentManager()
                .findFragmentByTag(StringDecoder.decode("", ""))
            if (lastFragment != null) {
                (lastFragment as DialogFragment).dismissAllowingStateLoss()
            }
            newInstance(url, h5ExtraData).show(
                activity.getSupportFragmentManager(),
                StringDecoder.decode("", "")
            )
        }
    }
}
