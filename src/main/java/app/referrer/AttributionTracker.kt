/*
 * Keeps the install referrer and a JSON object of attribution parameters in memory and persists
 * them once through PrefsStore. load either restores both from preferences when the KEY_SENT flag
 * is set, or merges the referrer fetcher's Single and AttributionLoader's Single into one stream
 * observed on the main thread. When both complete, AttributionObserver.onComplete calls
 * collectAttribution, which reads each source's result, stores it and sets KEY_SENT, so later
 * loads take the restore path. The setters change only the in-memory values and leave preferences
 * untouched.
 */
package app.referrer

import android.content.Context
import android.text.TextUtils
import app.text.StringDecoder
import app.common.PrefsStore
import app.util.AppContext
import app.util.Logger
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.json.JSONObject

/**
 * 安装来源追踪
 */
internal object AttributionTracker {
    /**
     * Stays null until load restores it or collectAttribution runs.
     */
    private var referrer: String? = null

    private var referrerParams: JSONObject? = null

    private val LOG_TAG: String = StringDecoder.decode("", "")
    private val KEY_SENT: String = StringDecoder.decode("", "")

    private val KEY_INSTALL_TIME: String = StringDecoder.decode("", "")

    private val KEY_REFERRER: String = StringDecoder.decode("", "")

    private val KEY_CAMPAIGN: String = StringDecoder.decode("", "")

    private val KEY_PARAMS: String = StringDecoder.decode("", "")

    private val referrerFetcher: InstallReferrerFetcher = InstallReferrerFetcher()

    private val collector: AttributionLoader = AttributionLoader()

    private fun getPreferences(): PrefsStore {
        return PrefsStore.getInstance(AppContext.getAppContext())
    }

    fun getParams(): JSONObject? {
        return referrerParams
    }

    fun getReferrer(): String? {
        return referrer
    }

    fun setParams(newParams: JSONObject?) {
        referrerParams = newParams
    }

    fun setReferrer(newReferrer: String?) {
        referrer = newReferrer
    }

    fun load(context: Context) {
        val preferences: PrefsStore = getPreferences()
        // KEY_SENT is written last in collectAttribution, after the referrer, so a true flag means
        // the referrer has already been stored.
        if (preferences.getBoolean(KEY_SENT, false)) {
            referrer = preferences.getString(KEY_REFERRER)
            val params: String? = preferences.getString(KEY_PARAMS)
            // KEY_PARAMS is written only when the parameters had entries, so a missing value
            // leaves referrerParams unchanged rather than setting an empty object.
            if (!TextUtils.isEmpty(params)) {
                referrerParams = JSONObject(params)
            }
        } else {
            val singles = ArrayList<Observable<Boolean>>()
            singles.add(referrerFetcher.observeReferrer(context).toObservable())
            singles.add(collector.createAttributionSingle(context).toObservable())
            // merge completes only after both Singles have completed, so collection waits for both
            // sources; the Boolean values they emit are not used.
            Observable.merge(singles).observeOn(AndroidSchedulers.mainThread()).subscribe(AttributionObserver())
        }
    }

    private fun collectAttribution() {
        referrer = referrerFetcher.getReferrer()
        val attribution = collector.getAttributionData()
        var params: JSONObject? = null
        if (attribution != null) {
            params = JSONObject()
            // Entries with null values are dropped, and every other value is stored as its
            // toString form, so a value of 5 becomes "5".
            for ((key, value) in attribution.entries) {
                if (value != null) {
                    params.put(key, value.toString())
                }
            }
        }
        this.referrerParams = params
        getPreferences().putString(KEY_REFERRER, referrer)
        // An empty object is still kept in memory above but is not persisted, so a restore after
        // this leaves the parameters null.
        if (params != null && params.length() > 0) {
            getPreferences().putString(
                KEY_PARAMS,
                params.toString()
            )
        }
        getPreferences().putBoolean(KEY_SENT, true)
        Logger.debug(
            LOG_TAG,
            StringDecoder.decode("", "") + referrer + StringDecoder.decode(
                "",
                ""
            ) + referrerParams
        )
    }

    /**
     * onNext only forwards to an empty onResult, and onSubscribe and onError do nothing, so only
     * completion of the stream has an effect.
     */
    internal class AttributionObserver : Observer<Boolean> {
        // Both sources have finished, so the stored referrer data can be read
        override fun onComplete() {
            collectAttribution()
        }

        fun onResult(result: Boolean) {}
        override fun onSubscribe(d: Disposable) {}
        override fun onError(e: Throwable) {}
        override fun onNext(t: Boolean) {
            onResult(t)
        }
    }
}
