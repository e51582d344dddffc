/*
 * Waits for Adjust attribution and runs one pending callback when AdjustTracker reports
 * attribution or after a 3-second timeout, whichever comes first. requestAttribution stores the
 * callback and arms the timeout, and runPendingCallback cancels the timeout and clears the
 * callback so the later trigger finds nothing to run. createAttributionSingle wraps this as a
 * Single that emits true in either case.
 */
package app.referrer

import android.content.Context
import app.common.ThreadUtils
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.atomic.AtomicBoolean

class AttributionLoader {
    private var loading = AtomicBoolean(false)
    private var pendingCallback: Runnable? = null
    private var timeoutRunnable = Runnable { onTimeout() }

    /**
     * On timeout the loading flag is cleared so a later request can ask AdjustTracker again.
     */
    private fun onTimeout() {
        this.loading.set(false)
        if (this.pendingCallback != null) {
            runPendingCallback()
        }
    }

    fun createAttributionSingle(context: Context): Single<Boolean> {
        return Single.create<Boolean> { emitter: SingleEmitter<Boolean> ->
            this.requestAttribution(
                Runnable {
                    emitter.onSuccess(
                        true
                    )
                }
            )
        }.subscribeOn(AndroidSchedulers.mainThread())
    }

    fun requestAttribution(onReady: Runnable?) {
        pendingCallback = onReady
        // The timeout is posted on every call, but a new attribution request starts only when none
        // is in flight; a second call while loading just replaces the pending callback.
        ThreadUtils.getMainHandler().postDelayed(timeoutRunnable, 3000L)
        if (!loading.get()) {
            loading.set(true)
            if (AdjustTracker.isAttributionReady()) {
                loading.set(false)
                runPendingCallback()
            } else {
                AdjustTracker.runWhenAttributed(Runnable {
                    loading.set(false)
                    runPendingCallback()
                })
            }
        }
    }

    private fun runPendingCallback() {
        ThreadUtils.getMainHandler().removeCallbacks(this.timeoutRunnable)
        if (this.pendingCallback != null) {
            this.pendingCallback!!.run()
        }
        this.pendingCallback = null
    }

    fun getAttributionData(): Map<String, Any> = buildMap {
        val adjustData = AdjustTracker.getAttributionData(false)
        if (adjustData != null) {
            putAll(adjustData)
        }
    }
}
