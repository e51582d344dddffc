/*
 * Handles a VIEW intent carrying a URI and finishes at once, so the activity never shows content
 * of its own. URIs that WebLinkRouter accepts are matched by path against six fixed values, each
 * tied to one AppInfo URL. The chosen URL, with the incoming query attached, opens in
 * WebBrowserActivity. Rejected URIs go to whichever browsable app the system picks.
 */
package com.pu.teenpatti.cup.android.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import app.common.UrlParams
import app.deeplink.WebLinkRouter
import app.info.AppInfo
import app.text.StringDecoder

class WebPageDispatchActivity : AppCompatActivity() {
    fun handleUri(uri: Uri) {
        if (WebLinkRouter.isAllowedUri(uri)) {
            // A null path, or one matching none of the branches, opens nothing.
            when (uri.path) {
                StringDecoder.decode("", "") -> openWithQuery(AppInfo.getAppUrl(), uri)
                StringDecoder.decode("", "") -> openWithQuery(AppInfo.getDownloadUrl(), uri)
                StringDecoder.decode("", "") -> openWithQuery(AppInfo.getAppBaseUrl(), uri)
                StringDecoder.decode("", "") -> openWithQuery(AppInfo.getShareUrl(), uri)
                StringDecoder.decode("", "") -> openWithQuery(AppInfo.getApiUrl(), uri)
                StringDecoder.decode("", "") -> openWithQuery(AppInfo.getHomeUrl(), uri)
            }
        } else {
            openExternally(uri)
        }
    }

    private fun openExternally(uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE)
        try {
            // If no installed app can handle the URI, the exception is swallowed and nothing
            // opens.
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }

    fun openWithQuery(baseUrl: String, uri: Uri) {
        // encodedQuery keeps percent-escapes as received, so a query such as a=1&b=x%20y is passed
        // unchanged to UrlParams.appendRawQuery; an empty or missing query leaves baseUrl alone.
        val localUrl: String = if (!TextUtils.isEmpty(uri.encodedQuery)) {
            UrlParams.appendRawQuery(baseUrl, uri.encodedQuery)
        } else {
            baseUrl
        }

        val intent = WebBrowserActivity.createIntent(this, "", localUrl)
        if (intent != null) {
            startActivity(intent)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri = intent.data
        if (uri != null) {
            handleUri(uri)
        }
        // finish runs whether or not a URI was present, so this screen never lingers.
        finish()
    }
}
