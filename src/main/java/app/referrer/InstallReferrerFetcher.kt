/*
 * Asks the Install Referrer library for the install referrer and caches what it learns in
 * PrefsStore. observeReferrer wraps connect in a Single subscribed on the main thread. connect
 * registers a callback, then either answers at once from a stored value or arms a 3-second timeout
 * and starts a client connection unless one is already pending. The setup result or the timeout,
 * whichever comes first, calls notifyCallback, which cancels the timeout, hands the stored
 * referrer to every queued callback and empties the queue. Because callbacks, the timeout and the
 * connection flag are instance state, overlapping subscriptions share one connection.
 */
package app.referrer

import android.content.Context
import android.text.TextUtils
import app.text.StringDecoder
import app.common.PrefsStore
import app.common.ThreadUtils
import app.util.AppContext
import app.util.Logger
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 安装来源信息获取
 */
internal class InstallReferrerFetcher {
    /**
     * Prevents a second connection while one is pending; it is cleared when setup finishes or the
     * service disconnects.
     */
    private val connecting: AtomicBoolean = AtomicBoolean(false)
    /**
     * Callbacks waiting for the next notifyCallback; clearing the list there means each one runs
     * at most once.
     */
    private val callbacks = ArrayList<ReferrerCallback>()
    /**
     * One Runnable instance, so removeCallbacks in notifyCallback cancels every pending post of
     * it.
     */
    private val timeoutTask: Runnable = Runnable { onTimeout() }
    /**
     * Assigned in connect before startConnection, so the listener below finds it set.
     */
    private lateinit var referrerClient: InstallReferrerClient

    fun observeReferrer(context: Context): Single<Boolean> {
        // Each subscription calls connect again, and the Single succeeds with true whenever the
        // callback fires, whether or not a referrer was found.
        return Single.create<Boolean> { emitter -> connectAndEmit(context, emitter) }.subscribeOn(AndroidSchedulers.mainThread())
    }


    private fun onTimeout() {
        // A timeout that fires after notifyCallback has already emptied the list does nothing.
        if (callbacks.isNotEmpty()) {
            notifyCallback()
        }
    }

    fun getReferrer(): String {
        return getPreferences().getString(StringDecoder.decode("", ""))
    }


    private fun connect(context: Context, callback: ReferrerCallback?) {
        callback?.let { callbacks.add(it) }
        val preferences: PrefsStore = getPreferences()
        val status: String? =
            preferences.getString(StringDecoder.decode("", ""))
        // When this stored value is non-empty, callers are answered from storage without opening a
        // connection.
        if (!TextUtils.isEmpty(status)) {
            notifyCallback()
            return
        }
        // Report whatever is stored if the referrer service does not answer in time
        ThreadUtils.getMainHandler().postDelayed(timeoutTask, 3000L)
        if (connecting.get()) {
            return
        }
        connecting.set(true)
        referrerClient = InstallReferrerClient.newBuilder(context).build()
        referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                Logger.debug(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "") + responseCode
                )
                // Other response codes save nothing, but connecting is still reset and callbacks
                // still fire below.
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        // Failures while reading the details or ending the connection are
                        // swallowed, so the reset and notification below still happen.
                        try {
                            saveReferrer(referrerClient.installReferrer.installReferrer)
                        } catch (ignored: Exception) {
                        }
                        try {
                            referrerClient.endConnection()
                        } catch (ignored: Exception) {
                        }
                    }

                    InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> saveStatus(
                        StringDecoder.decode("", "")
                    )

                    InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> saveStatus(
                        StringDecoder.decode("", "")
                    )
                }
                connecting.set(false)
                notifyCallback()
            }

            // Only clears the flag and leaves pending callbacks to the timeout or a later setup
            // result.
            override fun onInstallReferrerServiceDisconnected() {
                connecting.set(false)
            }
        })
    }

    /**
     * Reports the stored referrer rather than a live value, so one path serves a cache hit, a
     * timeout and a finished setup alike.
     */
    private fun notifyCallback() {
        ThreadUtils.getMainHandler().removeCallbacks(timeoutTask)
        val preferences: PrefsStore = getPreferences()
        val status: String? =
            preferences.getString(StringDecoder.decode("", ""))
        val referrer: String? =
            preferences.getString(StringDecoder.decode("", ""))
        Logger.debug(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "") + status + StringDecoder.decode(
                "",
                ""
            ) + referrer + ""
        )
        for (callback in callbacks) {
            callback.onReferrer(referrer)
        }
        callbacks.clear()
    }

    private fun saveReferrer(installReferrer: String) {
        val preferences: PrefsStore = getPreferences()
        // Writes a fixed value under one key and the referrer under another.
        preferences.putString(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )
        preferences.putString(StringDecoder.decode("", ""), installReferrer)
        Logger.debug(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "") + installReferrer + ""
        )
    }

    /**
     * Stores only a status string and no referrer; it is used for the unsupported and unavailable
     * responses.
     */
    private fun saveStatus(status: String) {
        getPreferences().putString(StringDecoder.decode("", ""), status)
    }

    private fun getPreferences(): PrefsStore {
        return PrefsStore.getInstance(AppContext.getAppContext())
    }

    interface ReferrerCallback {
        fun onReferrer(referrer: String?)
    }

    /**
     * Bridges the callback to the Single and drops the referrer argument.
     */
    private fun connectAndEmit(context: Context, emitter: SingleEmitter<Boolean>) {
        connect(context, object : ReferrerCallback {
            override fun onReferrer(referrer: String?) {
                emitter.onSuccess(true)
            }
        })
    }


}
