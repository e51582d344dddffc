package app.webview

import android.content.Context
import android.os.Bundle
import app.text.StringDecoder
import com.pu.teenpatti.cup.android.activity.WebBrowserActivity
import com.pu.teenpatti.cup.android.webview.UrlOpener

/**
 * Launcher for opening internal browser activities.
 */
object BrowserLauncher {

    /**
     * Opens a URL in the in-app browser with the default styling.
     */
    fun openUrl(context: Context?, url: String) {
        openBrowser(context, url, 0, false, true)
    }

    /**
     * Opens a URL in the in-app browser with specified styling.
     *
     * @param context Context for launching
     * @param url URL to open
     * @param titleStyle Style of the title bar
     * @param statusBarTransparent Whether status bar should be transparent
     * @param darkStatusText Whether to use dark status bar text
     */
    fun openBrowser(
        context: Context?,
        url: String,
        titleStyle: Int,
        statusBarTransparent: Boolean,
        darkStatusText: Boolean
    ) {
        val bundle = Bundle()
        bundle.putBoolean(StringDecoder.decode("", ""), darkStatusText)

        openBrowserWithExtras(context, null, url, true, titleStyle, statusBarTransparent, false, bundle)
    }

    /**
     * Opens a URL with extended options.
     *
     * @param context Context for launching
     * @param title Title to display
     * @param url URL to open
     * @param showProgressBar Whether to show loading progress bar
     * @param titleStyle Style of the title bar
     * @param statusBarTransparent Whether status bar should be transparent
     * @param enableCapture Whether capture is enabled
     * @param extras Bundle of extras for the intent
     */
    fun openBrowserWithExtras(
        context: Context?,
        title: String?,
        url: String,
        showProgressBar: Boolean,
        titleStyle: Int,
        statusBarTransparent: Boolean,
        enableCapture: Boolean,
        extras: Bundle?
    ) {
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
     * Appends the app's user agent suffix to the existing one.
     */
    fun appendUserAgent(userAgent: String): String {
        val agent = UrlOpener.createBuilder(StringDecoder.decode("", "")).build().toString()
        return "$userAgent $agent"
    }
}
