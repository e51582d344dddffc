package app.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import app.custom.AppCustomConfig
import app.text.StringDecoder
import app.core.PluginRegistry
import app.util.Logger
import com.pu.teenpatti.cup.android.activity.WebBrowserActivity
import com.pu.teenpatti.cup.android.webview.UrlInterceptorRegistry
import com.pu.teenpatti.cup.android.webview.UrlOpener
import com.pu.teenpatti.cup.android.webview.WebViewDialogFragment

/**
 * Primary internal browser manager that configures WebView behavior.
 * Delegates to BrowserLauncher for shared functionality.
 */
object WebBrowserManager {

    /**
     * User agent value handed to the WebView configuration builder.
     */
    val USER_AGENT: String = StringDecoder.decode("", "")

    /**
     * Encoded URL entries exposed to other components.
     */
    val SECONDARY_URLS: Array<String> = arrayOf(StringDecoder.decode("", ""))

    var isInitialized = false

    /**
     * Opens a URL based on interception actions.
     * Used for both direct calls and dynamic module registration.
     */
    fun handleAction(context: Context, action: Int, request: WebRequest): Boolean {
        when (action) {
            2 -> {
                if (context is Activity) {
                    openOnUiThread(context, request.name, request.tag)
                } else {
                    openUrl(context, request.name)
                }
                return true
            }

            1 -> {
                openUrl(context, request.name)
                return true
            }

            3 -> {
                UrlOpener.openViewIntent(context, request.name)
                return true
            }

            else -> {
                openUrl(context, request.name)
                return true
            }
        }
    }

    /**
     * Shows web page in a fragment dialog.
     */
    fun showWebPage(activity: Activity, webUrl: String, jsonParams: String?) {
        WebViewDialogFragment.showDialog(activity as FragmentActivity, webUrl, jsonParams)
    }

    /**
     * Ensures the browser manager is initialized.
     */
    fun ensureInitialized() {
        if (isInitialized) {
            if (!WebViewConfig.getInstance().hasCallbacks()) {
                initialize()
            }
            return
        }
        initialize()
    }

    /**
     * Initializes the browser configuration for internal use.
     */
    fun initialize() {
        isInitialized = true
        val allowedUrls = mutableSetOf(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        ).apply {
            addAll(HostConfig.extraHosts)
        }

        val builder = WebViewConfig.Builder()
            .setUserAgent(USER_AGENT)
            .setSecondaryUrls(arrayOf(StringDecoder.decode("", "")))
            .setExtraUrls(allowedUrls.toTypedArray())
            .setActivityClass(WebBrowserActivity::class.java)
            .setDebugMode(true)
            .setCallbacks(SettingsCallback())
            .setResultListener { activity, requestCode, resultCode, data ->
                onActivityResult(activity, requestCode, resultCode, data)
            }

        if (AppCustomConfig.DEBUG) {
            builder.enableFullscreen()
        }
        WebViewConfig.getInstance().applyBuilder(builder)

        if (AppCustomConfig.DEBUG) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        UrlInterceptorRegistry.getInstance().setInterceptor { ctx, action, params ->
            handleAction(ctx, action, params)
        }
    }

    /**
     * Opens a URL in the in-app browser with specified styling.
     */
    fun openBrowser(
        context: Context,
        url: String,
        titleStyle: Int,
        statusBarTransparent: Boolean,
        darkStatusText: Boolean
    ) {
        val bundle = Bundle()
        bundle.putBoolean(StringDecoder.decode("", ""), darkStatusText)
        openBrowserWithExtras(
            context,
            null,
            url,
            true,
            titleStyle,
            statusBarTransparent,
            false,
            bundle
        )
    }

    /**
     * Opens a URL with extended options.
     */
    fun openBrowserWithExtras(
        context: Context,
        title: String?,
        url: String,
        showProgressBar: Boolean,
        titleStyle: Int,
        statusBarTransparent: Boolean,
        enableCapture: Boolean,
        extras: Bundle?
    ) {
        Logger.debug(StringDecoder.decode("", ""), StringDecoder.decode("", "") + url)
        WebBrowserActivity.startWith(
            context,
            title,
            url,
            showProgressBar,
            titleStyle,
            statusBarTransparent,
            enableCapture,
            extras
        )
    }


    /**
     * Activity result handler callback.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        PluginRegistry.dispatchActivityResultToPrimary(activity, requestCode, resultCode, data)
    }

    /**
     * Appends the app's user agent suffix to the given user agent.
     */
    fun appendUserAgent(userAgent: String): String {
        return BrowserLauncher.appendUserAgent(userAgent)
    }

    /**
     * Opens a URL in the in-app browser with the default styling.
     */
    fun openUrl(context: Context, url: String) {
        openBrowser(context, url, 0, false, true)
    }

    /**
     * Opens a URL in WebView on the UI thread.
     */
    fun openOnUiThread(activity: Activity, webUrl: String, jsonParams: String? = null) {
        activity.runOnUiThread {
            showWebPage(activity, webUrl, jsonParams)
        }
    }

    /**
     * Callback handler for WebView settings and navigation.
     */
    class SettingsCallback : WebViewConfig.Callbacks {

        /**
         * Logs the URL and returns it unchanged.
         */
        override fun rewriteUrl(url: String): String {
            Logger.debug(StringDecoder.decode("", ""), StringDecoder.decode("", "") + url)
            return url
        }

        /**
         * Determines if all hosts are allowed for WebView loading.
         */
        override fun allowAllHosts(): Boolean {
            return false
        }

        /**
         * Returns the list of allowed hosts.
         */
        override fun getAllowedHosts(): List<String>? {
            val hosts = LinkedHashSet<String>().apply {
                addAll(HostConfig.trustedHosts)
            }
            return hosts.toList()
        }

        /**
         * Configures WebSettings including user agent.
         */
        override fun configureSettings(settings: WebSettings) {
            val original = settings.userAgentString
            settings.userAgentString = WebBrowserManager.appendUserAgent(
                original.replace(StringDecoder.decode("", ""), "")
            )
        }

        /**
         * Receives the outcome of a request from the WebView.
         */
        override fun handleDownload(
            activity: Activity?,
            url: String?,
            scheme: String?,
            success: Boolean
        ) {
            // Only failures are logged
            if (!success) {
                Logger.debug(StringDecoder.decode("", ""), scheme)
            }
        }
    }
}
