/*
 * Connects a WebView page's script to native code. Calls from the page arrive in handleJsCall,
 * which picks a handler by function name, and answers go back through dispatchCallback as a script
 * call that carries the name, the call id and a JSON payload. Native code pushes events to the
 * page only for names the page has added to subscriptions. registerCallback and handleEvaluate
 * form a round trip: the first sends a request under a fresh id and stores the callback, and the
 * second delivers the page's reply to it. Handlers that touch an activity first check that it is
 * neither destroyed nor finishing.
 */
package app.webview

import android.app.Activity
import android.util.ArrayMap
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import app.text.StringDecoder
import app.common.ActivityStack
import app.common.ThreadUtils
import app.config.ShareHelper
import app.core.ProcessInfo
import app.util.AppContext
import app.util.Logger
import com.pu.teenpatti.cup.android.activity.WebBrowserActivity
import org.json.JSONArray
import org.json.JSONObject
import toast.ToastUtil

class WebJsBridge {
    /**
     * Names the page has subscribed to; adding a duplicate keeps one entry, and removing an absent
     * name does nothing. The push methods and registerCallback check this set before sending.
     */
    var subscriptions: HashSet<String> = HashSet()

    // Callbacks waiting for the page's reply, keyed by call id
    var pendingCallbacks: ArrayMap<String, JsonCallback?> = ArrayMap()
    /**
     * Incremented before each use, so the first id is "1", then "2"; ids are not reused within one
     * bridge.
     */
    var lastCallbackId = 0L
    var webView: WebView? = null
    var activity: Activity? = null
    /**
     * Set only by the second constructor; closeHost uses it to choose between dismissing the
     * dialog and finishing the activity.
     */
    var dialogFragment: DialogFragment? = null

    companion object {
        @JvmField
        val TAG = StringDecoder.decode("", "")
    }

    /**
     * Activity host: dialogFragment stays null, so closeHost finishes the current activity.
     */
    constructor(webView: WebView, activity: Activity?) {
        this.webView = webView
        this.activity = activity
    }

    /**
     * Dialog host: activity stays null, so sendToActivity delivers nothing from this bridge.
     */
    constructor(webView: WebView, dialogFragment: DialogFragment?) {
        this.webView = webView
        this.dialogFragment = dialogFragment
    }

    // Sends a result back to the page's script on the main thread
    fun dispatchCallback(funcName: String, funcId: String, callbackData: String) {
        Logger.debug(TAG, StringDecoder.decode("", "") + funcName + StringDecoder.decode("", "") + funcId + StringDecoder.decode("", "") + callbackData)
        // WebView methods must run on the UI thread, so the call is posted there; the null
        // callback discards the script's return value.
        ThreadUtils.runOnUiThread {
            webView?.evaluateJavascript(StringDecoder.decode("", "") + funcName + StringDecoder.decode("", "") + funcId + StringDecoder.decode("", "") + callbackData + StringDecoder.decode("", ""), null)
        }
    }

    // Routes a call from the page's script to its handler
    fun handleJsCall(funcName: String, funcId: String, jsonData: String) {
        Logger.debug(TAG, StringDecoder.decode("", "") + funcName + StringDecoder.decode("", "") + funcId + StringDecoder.decode("", "") + jsonData)
        // The when has no else branch, so a name that matches no branch is only logged.
        when (funcName) {
            StringDecoder.decode("", "") -> handleNotify(jsonData)
            StringDecoder.decode("", "") -> replyWithData(funcName, funcId, jsonData)
            StringDecoder.decode("", "") -> handleOpen(funcName, funcId, jsonData)
            // The raw jsonData string itself is the subscription name, so removal must send the
            // same text.
            StringDecoder.decode("", "") -> subscriptions.add(jsonData)
            StringDecoder.decode("", "") -> sendToActivity(jsonData)
            StringDecoder.decode("", "") -> callNative(funcName, funcId, jsonData)
            StringDecoder.decode("", "") -> openBrowser(jsonData)
            StringDecoder.decode("", "") -> subscriptions.remove(jsonData)
            StringDecoder.decode("", "") -> closeHost()
            StringDecoder.decode("", "") -> replyWithList(funcName, funcId)
            StringDecoder.decode("", "") -> dispatchToView(jsonData)
            StringDecoder.decode("", "") -> finishBrowsersOnUi()
            StringDecoder.decode("", "") -> handleEvaluate(funcName, funcId, jsonData)
            StringDecoder.decode("", "") -> notifyNative(jsonData)
        }
    }

    fun sendResultBack(bridge: WebJsBridge, funcName: String, funcId: String, result: JSONObject) {
        bridge.dispatchCallback(funcName, funcId, result.toString())
    }

    // Hands the page's reply to the callback registered under its id
    fun handleEvaluate(funcName: String, funcId: String, jsonData: String) {
        ThreadUtils.runOnUiThread {
            // jsonData must be JSON object text, or the JSONObject constructor throws
            // JSONException.
            val result = JSONObject(jsonData)
            // An unknown or already answered id finds no callback, so the reply is dropped;
            // removing it afterwards limits each callback to one reply.
            pendingCallbacks[funcId]?.onResult(result)
            pendingCallbacks.remove(funcId)
        }
    }

    fun replyWithData(funcName: String, funcId: String, jsonData: String) {
        dispatchCallback(funcName, funcId, ReportHelper.collect().toString())
    }

    fun handleNotify(jsonData: String) {
        ReportHelper.trackMessage(jsonData)
    }

    fun dispatchToView(jsonData: String) {
        var activity = getCurrentActivity()
        if (!isActivityAlive(activity)) {
            return
        }
        activity?.runOnUiThread {
            // Only activities that implement WebCallback get the event; missing keys give
            // optString defaults instead of an error.
            if (activity is WebCallback) {
                var json = JSONObject(jsonData)
                activity.onEvent(json.optString(StringDecoder.decode("", "")), json.optString(StringDecoder.decode("", "")))
            }
        }
    }

    fun replyWithList(funcName: String, funcId: String) {
        var json = JSONObject()
        var arr = JSONArray()
        // Each allowed scheme is copied into one array under a single key, so an empty list still
        // answers with an empty array.
        for (item in UrlConfig.allowedSchemes) {
            arr.put(item)
        }
        json.put(StringDecoder.decode("", ""), arr)
        dispatchCallback(funcName, funcId, json.toString())
    }

    fun sendVisibilityChanged(isVisible: Boolean) {
        if (!subscriptions.contains(StringDecoder.decode("", ""))) return
        var json = JSONObject()
        json.put(StringDecoder.decode("", ""), if (isVisible) StringDecoder.decode("", "") else StringDecoder.decode("", ""))
        // No page call is being answered here, so the id is blank.
        dispatchCallback(StringDecoder.decode("", ""), "", json.toString())
    }

    fun openBrowser(jsonData: String) {
        var activity = getCurrentActivity()
        if (!isActivityAlive(activity)) {
            return
        } else {
            activity?.runOnUiThread {
                var json = JSONObject(jsonData)
                // A missing integer key gives optInt's default of 0.
                WebBrowserActivity.launch(activity, json.optString(StringDecoder.decode("", "")), json.optString(StringDecoder.decode("", "")), true, json.optInt(StringDecoder.decode("", "")))
            }
        }
    }

    fun handleOpen(funcName: String, funcId: String, jsonData: String) {
        var activity = getCurrentActivity()
        if (!isActivityAlive(activity)) {
            return
        } else {
            activity?.runOnUiThread {
                ReportHelper.openWebView(activity, JSONObject(jsonData))
            }
        }
    }

    // Finishes the browser activities on top of the stack, stopping at the first other one
    fun finishBrowsersOnUi() {
        var activity = getCurrentActivity()
        if (!isActivityAlive(activity)) {
            return
        }
        activity?.runOnUiThread {
            // A null stack means there is nothing to finish.
            var stack = ActivityStack.getActivities() ?: return@runOnUiThread
            var i = stack.size - 1
            // Walks down from the top. With a stack of [Main, Browser, Browser], indices 2 and 1
            // are finished and the walk stops at Main.
            while (i >= 0) {
                var act = stack[i]
                if (act is WebBrowserActivity) {
                    act.finish()
                    i--
                } else {
                    return@runOnUiThread
                }
            }
        }
    }

    fun callNative(funcName: String, funcId: String, jsonData: String) {
        var json = JSONObject(jsonData)
        // The share result goes back under the caller's own name and id, so the page can match it
        // to its request.
        ShareHelper.shareOnUiThread(ProcessInfo.getCurrentActivity(), json) { result ->
            sendResultBack(this@WebJsBridge, funcName, funcId, result)
        }
    }

    fun notifyNative(jsonData: String) {
        ToastUtil.showToast(AppContext.getAppContext(), JSONObject(jsonData).optString(StringDecoder.decode("", "")))
    }

    fun getCurrentActivity(): Activity? {
        return ProcessInfo.getCurrentActivity()
    }

    // Dismisses the hosting dialog, or finishes the activity when there is none
    fun closeHost() {
        var activity = getCurrentActivity()
        if (!isActivityAlive(activity)) {
            return
        } else {
            activity?.runOnUiThread {
                // dismissAllowingStateLoss lets the dismissal go ahead even after the host's state
                // has been saved.
                if (dialogFragment == null) activity.finish() else dialogFragment?.dismissAllowingStateLoss()
            }
        }
    }

    fun sendToActivity(jsonData: String) {
        var obj = activity
        // Only the activity given to the first constructor is used, and only if it implements
        // JsCallback.
        if (obj is JsCallback) {
            obj.onData(jsonData)
        }
    }

    fun sendPageEvent() {
        if (!subscriptions.contains(StringDecoder.decode("", ""))) return
        dispatchCallback(StringDecoder.decode("", ""), "", "")
    }

    fun destroyAsync(msg: Any?, handler: CompletionCallback<JSONObject>?) {
        var activity = getCurrentActivity()
        if (!isActivityAlive(activity)) {
            return
        } else {
            activity?.runOnUiThread {
                // The close request reaches the current activity only when it implements
                // WebCallback.
                if (activity is WebCallback) activity.onClose()
            }
        }
    }

    fun isSubscribed(): Boolean {
        return subscriptions.contains(StringDecoder.decode("", ""))
    }

    // Asks the page for a reply; returns false when the page has not subscribed to it
    fun registerCallback(returnCallback: JsonCallback): Boolean {
        if (!subscriptions.contains(StringDecoder.decode("", ""))) return false
        // With lastCallbackId at 0, this request goes out under id "1". The same id must come back
        // in handleEvaluate's funcId for the stored callback to run.
        var id = (++lastCallbackId).toString()
        dispatchCallback(StringDecoder.decode("", ""), id, "")
        pendingCallbacks[id] = returnCallback
        return true
    }

    fun isActivityAlive(activity: Activity?): Boolean {
        // A null activity counts as not alive, so callers return without posting anything.
        return if (activity == null) false else !(activity.isDestroyed || activity.isFinishing)
    }
}
