/*
 * Gathers device, locale, app and login-session values into one JSON object for the web page,
 * forwards non-empty messages as a local broadcast, opens a web view from a JSON parameter object,
 * and wraps a code, message and data into a JSON result for a completion callback. Every JSON key,
 * broadcast action and log label comes from StringDecoder.decode at call time. The methods keep no
 * mutable state of their own, so collect reads LoginSession and AdjustTracker afresh on each call.
 */
package app.webview

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import com.pu.teenpatti.cup.android.webview.UrlOpener
import com.snhi.buda.kwa.R
import app.core.DeviceReport
import app.referrer.AdjustTracker
import app.login.LoginSession
import app.common.DeviceIdHelper
import app.common.LocaleHelper
import app.common.LocalBroadcastHelper
import app.common.NetworkUtils
import app.common.SystemInfo
import app.custom.LocaleConfig
import app.custom.SystemRegion
import app.util.AppContext
import app.util.Logger
import app.text.StringDecoder
import org.json.JSONException
import org.json.JSONObject

object ReportHelper {
    /**
     * Tag for the debug log written by openWebView.
     */
    val logTag = StringDecoder.decode("", "")

    /** Builds the device, app and session report handed to the web page. */
    fun collect(): JSONObject {
        val report = JSONObject()
        // JSONObject.put replaces any earlier value under an equal key, so if two decoded keys
        // match, only the later value survives.
        report.put(StringDecoder.decode("", ""), 1)
        report.put(StringDecoder.decode("", ""), DeviceReport.getSdkName())
        report.put(StringDecoder.decode("", ""), LocaleHelper.getSavedLanguage())
        report.put(StringDecoder.decode("", ""), DeviceReport.getConfigId())
        report.put(StringDecoder.decode("", ""), DeviceReport.getVersionCode())
        report.put(StringDecoder.decode("", ""), DeviceReport.getSdkName())
        // Read once and written under two keys, here and again further down.
        val osVersion: String = Build.VERSION.RELEASE
        report.put(StringDecoder.decode("", ""), osVersion)
        report.put(StringDecoder.decode("", ""), DeviceReport.getInstallId())
        report.put(StringDecoder.decode("", ""), DeviceReport.getConfigId())
        report.put(StringDecoder.decode("", ""), DeviceIdHelper.getDeviceId())
        report.put(StringDecoder.decode("", ""), DeviceIdHelper.getUuid())
        report.put(StringDecoder.decode("", ""), DeviceReport.getConfigId())
        val placeholder: String? = DeviceReport.getPlaceholder()
        // TextUtils.isEmpty is true for both null and "", so the key is left out entirely when no
        // placeholder exists.
        if (!TextUtils.isEmpty(placeholder)) {
            report.put(StringDecoder.decode("", ""), placeholder)
        }
        report.put(StringDecoder.decode("", ""), LocaleHelper.getSavedLanguage())
        report.put(StringDecoder.decode("", ""), AppContext.getResolvedContext().getResources().getString(R.string.app_name))
        report.put(StringDecoder.decode("", ""), Build.BRAND)
        report.put(StringDecoder.decode("", ""), SystemRegion.getCountry())
        // If any of these session values is null, put removes the key instead of storing a null.
        report.put(StringDecoder.decode("", ""), LoginSession.accessToken)
        report.put(StringDecoder.decode("", ""), LoginSession.expiresAt)
        report.put(StringDecoder.decode("", ""), LoginSession.openId)
        report.put(StringDecoder.decode("", ""), AppContext.getAppContext().getPackageName())
        report.put(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        report.put(StringDecoder.decode("", ""), LocaleConfig.getVersionCode().toString())
        report.put(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        report.put(StringDecoder.decode("", ""), osVersion)
        report.put(StringDecoder.decode("", ""), Build.MODEL)
        val ipAddress: String = NetworkUtils.getIpAddress(AppContext.getAppContext())
        report.put(StringDecoder.decode("", ""), ipAddress)
        report.put(StringDecoder.decode("", ""), SystemInfo.getDeviceId(AppContext.getResolvedContext()))
        // The Adjust and Google advertising ids are added only when non-empty, so the page must
        // cope with either key being absent.
        var adid: String? = AdjustTracker.getAdid()
        if (!TextUtils.isEmpty(adid)) {
            report.put(StringDecoder.decode("", ""), adid)
        }
        val googleAdId: String? = AdjustTracker.getGoogleAdId()
        if (!TextUtils.isEmpty(googleAdId)) {
            report.put(StringDecoder.decode("", ""), googleAdId)
        }
        return report
    }

    fun trackMessage(msg: Any?) {
        // Any object is reduced to its toString form, and a null message becomes a null text.
        val text: String? = msg?.toString()
        // A null or empty text sends no broadcast at all.
        if (TextUtils.isEmpty(text)) {
            return
        }
        // The 9 is only an initial capacity hint for the Bundle, which ends up holding a single
        // string.
        val data = Bundle(9)
        data.putString(StringDecoder.decode("", ""), text)
        LocalBroadcastHelper.sendAction(StringDecoder.decode("", ""), data)
    }

    fun openWebView(context: Context, params: JSONObject?) {
        // A missing parameter object is ignored silently, and no web view opens.
        if (params == null) {
            return
        }
        // optString returns "" for a missing key, so these strings are never null despite their
        // declared types, and optInt yields 0 when the key is absent.
        val webViewType: String = params.optString(StringDecoder.decode("", ""))
        val url: String? = params.optString(StringDecoder.decode("", ""))
        val showProgress: Int = params.optInt(StringDecoder.decode("", ""))
        var content: String? = params.optString(StringDecoder.decode("", ""))
        Logger.debug(logTag, StringDecoder.decode("", "") + content)
        // An empty body is replaced by a decoded default before the request is built.
        if (TextUtils.isEmpty(content)) {
            content = StringDecoder.decode("", "")
        }
        val urlParam: String? = params.optString(StringDecoder.decode("", ""))
        val orientation: String? = params.optString(StringDecoder.decode("", ""))
        // The type, body, tag and extra are set on the request in a chain, while the progress flag
        // travels as its own argument.
        UrlOpener.open(context, showProgress, WebRequest(url).setType(webViewType).setBody(content).setTag(urlParam).setExtra(orientation))
    }

    fun completeWithResult(
        handler: CompletionCallback<JSONObject>,
        code: Int,
        msg: String,
        data: JSONObject?
    ) {
        try {
            // The result holds the code, message and data under three decoded keys, and a null
            // data removes that key.
            val ret = JSONObject()
            ret.put(StringDecoder.decode("", ""), code)
            ret.put(StringDecoder.decode("", ""), msg)
            ret.put(StringDecoder.decode("", ""), data)
            Logger.debug(StringDecoder.decode("", ""), "" + ret)
            handler.complete(ret)
        } catch (e: JSONException) {
            // After a JSONException the handler is never called, so the caller receives no
            // completion.
            e.printStackTrace()
        }
    }
}
