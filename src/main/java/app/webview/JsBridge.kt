/*
 * Runs each script call from the game on the UI thread. The data is parsed as JSON, and the
 * handler matching eventName runs. Handlers that produce a result send it back through reply,
 * which evaluates a script string in the engine carrying scene, eventName and the result. The
 * Activity used is held statically and comes from setActivity.
 */
package app.webview

import android.annotation.SuppressLint
import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.common.ClipboardUtils
import app.common.LocaleHelper
import app.config.ShareHelper
import app.core.DeviceReport
import app.core.ImageResizer
import app.deviceid.StartupReporter
import app.login.LoginEntry
import app.login.JsonCallback as LoginCallback
import app.text.StringDecoder
import app.util.Logger
import com.pu.teenpatti.cup.android.webview.WebViewDialogFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge
import org.json.JSONArray
import org.json.JSONObject

// Answers the game's script: JsbBridge.onScript hands each call here
object JsBridge {
    private val TAG = StringDecoder.decode("", "")
    private var activity: Activity? = null

    @JvmStatic
    fun setActivity(activity: Activity?) {
        this.activity = activity
    }

    @SuppressLint("CheckResult")
    @JvmStatic
    fun dispatch(scene: String, eventName: String, data: String) {
        Logger.debug(TAG, StringDecoder.decode("", "") + scene + StringDecoder.decode("", "") + eventName + StringDecoder.decode("", "") + data)
        // Calls that arrive before setActivity, or after it was given null, are ignored and get no
        // reply.
        val act = activity ?: return
        act.runOnUiThread {
            // Empty data becomes an empty object. Data that is not JSON makes JSONObject throw
            // inside this UI-thread block, before any handler runs.
            val json = if (data.isEmpty()) JSONObject() else JSONObject(data)
            // An eventName that matches no branch does nothing. Branches that only act, such as
            // the clipboard, language and config ones, send no reply.
            when (eventName) {
                StringDecoder.decode("", "") -> LoginEntry.login(act, json, LoginCallback { result -> reply(scene, eventName, result.toString()) })
                StringDecoder.decode("", "") -> ShareHelper.shareOnUiThread(act, json) { result -> reply(scene, eventName, result.toString()) }
                StringDecoder.decode("", "") -> ReportHelper.openWebView(act, json)
                StringDecoder.decode("", "") -> reply(scene, eventName, DeviceReport.collect().toString())
                StringDecoder.decode("", "") -> StartupReporter.loadInfo(act) { result -> reply(scene, eventName, result.toString()) }
                // Both the file chooser and the resize answer an error with an empty JSON array,
                // so the script gets a reply either way. A missing size key gives optInt's 0.
                StringDecoder.decode("", "") -> FileChooser.requestFiles(act, json.optBoolean(StringDecoder.decode("", "")))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ uris -> resize(act, scene, eventName, uris, json.optInt(StringDecoder.decode("", ""))) },
                        { error -> reply(scene, eventName, JSONArray().toString()) })
                StringDecoder.decode("", "") -> ClipboardUtils.copyText(act, json.optString(StringDecoder.decode("", "")), json.optString(StringDecoder.decode("", "")))
                StringDecoder.decode("", "") -> LocaleHelper.setSavedLanguage(json.optString(StringDecoder.decode("", "")))
                StringDecoder.decode("", "") -> HostConfig.applyConfig(json)
                StringDecoder.decode("", "") -> WebViewDialogFragment.dismissDialog(act as? FragmentActivity)
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun resize(act: Activity, scene: String, eventName: String, uris: List<android.net.Uri>, maxSize: Int) {
        ImageResizer.resizeImages(act, uris, maxSize)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ paths -> reply(scene, eventName, JSONArray(paths).toString()) },
                { error -> reply(scene, eventName, JSONArray().toString()) })
    }

    // Runs the answer in the game's script, built as WebJsBridge.dispatchCallback builds its own
    private fun reply(scene: String, eventName: String, data: String) {
        Cocos2dxJavascriptJavaBridge.evalString(StringDecoder.decode("", "") + scene + StringDecoder.decode("", "") + eventName + StringDecoder.decode("", "") + data + StringDecoder.decode("", ""))
    }
}
