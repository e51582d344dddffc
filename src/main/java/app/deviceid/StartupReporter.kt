/*
 * Gathers a safety flag, stored identifiers and device info into one JSON report, caches it, and
 * hands it to callers waiting through CompletionCallback. initialize must run first so the checker
 * and store are set up from the context. loadInfo answers at once from the cache, or queues the
 * callback and starts two async checks. When both finish, report builds the JSON and delivers it
 * on the UI thread, which clears the queue.
 */
package app.deviceid

import android.annotation.SuppressLint
import android.content.Context
import app.text.StringDecoder
import app.common.DeviceIdHelper
import app.common.ThreadUtils
import io.reactivex.Observable
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import app.util.Logger
import app.webview.CompletionCallback
import java.util.concurrent.TimeUnit

internal object StartupReporter {
    private val TAG = StringDecoder.decode("", "")
    private val safetyChecker = SafetyChecker.getInstance()
    private val storage = DeviceIdStore.getInstance()
    /**
     * loadInfo fills this while no cached report exists, and deliverCachedInfo empties it after
     * each report.
     */
    private val pendingCallbacks = ArrayList<CompletionCallback<JSONObject>>()
    private var cachedInfo: JSONObject? = null

    fun initialize(context: Context?) {
        safetyChecker.initialize(context)
        storage.initFromPrefs(context)
    }

    fun report() {
        Logger.debug(TAG, StringDecoder.decode("", ""))
        val json = JSONObject()
        val appInfo = DeviceInfoCollector.appInfo
        // Path entries go into appInfo, which is nested under the outer json, so they appear
        // inside that nested object and not at the top level.
        for ((key, value) in storage.getPathInfo()) {
            try {
                appInfo.put(key, value)
            } catch (_: JSONException) {}
        }
        val cachedUuid = DeviceIdHelper.getUuid()
        var currentId = storage.getCurrentId()
        // A missing id is sent as an empty string, so the entry is still written to both objects.
        if (currentId == null) {
            currentId = ""
        }

        try {
            json.put(StringDecoder.decode("", ""), safetyChecker.isFlagged)
            json.put(StringDecoder.decode("", ""), storage.isSuspicious())
            json.put(StringDecoder.decode("", ""), currentId)
            json.put(StringDecoder.decode("", ""), cachedUuid)
            appInfo.put(StringDecoder.decode("", ""), currentId)
            json.put(StringDecoder.decode("", ""), appInfo)
        } catch (_: JSONException) {}

        Logger.debug(TAG, StringDecoder.decode("", "") + json)
        // The cache is set before delivery is posted, so a loadInfo call that arrives in between
        // completes straight from cachedInfo.
        cachedInfo = json
        ThreadUtils.runOnUiThread {
            deliverCachedInfo(json)
        }
    }

    @SuppressLint("CheckResult")
    fun loadInfo(context: Context?, callback: CompletionCallback<JSONObject>?) {
        val cached = cachedInfo
        if (cached != null) {
            callback?.complete(cached)
            return
        }
        // Each call that finds no cache starts its own merge. The report runs from the onComplete
        // handler, which fires only after both timed, defaulted sources have completed.
        callback?.let { pendingCallbacks.add(it) }
        storage.checkInstallPath(context)
        // Reports once both sources have finished; a timeout or error counts as false.
        Observable.merge(
            safetyChecker.checkAsync()
                .timeout(5L, TimeUnit.SECONDS)
                .onErrorResumeNext(Observable.just(false))
                .switchIfEmpty(Observable.just(false)),
            storage.observeId()
                .map { id: String -> true }
                .timeout(5L, TimeUnit.SECONDS)
                .onErrorResumeNext(Observable.just(false))
                .switchIfEmpty(Observable.just(false))
        )
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer()) { reportDeferred() }
    }

    fun reportDeferred() {
        report()
    }

    fun deliverCachedInfo(info: JSONObject) {
        for (callback in pendingCallbacks) {
            callback.complete(info)
        }
        pendingCallbacks.clear()
    }
}
