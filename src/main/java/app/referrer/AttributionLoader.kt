package app.referrer

import android.content.Context
import app.common.ThreadUtils
import io.reactivex.android.schedulers.a_2
import io.reactivex.k0
import io.reactivex.m0
import java.util.concurrent.atomic.AtomicBoolean

class AttributionLoader {
    private var loading = AtomicBoolean(false)
    private var pendingCallback: Runnable? = null
    private var timeoutRunnable = Runnable { onTimeout() }

    private fun onTimeout() {
        this.loading.set(false)
        if (this.pendingCallback != null) {
            runPendingCallback()
        }
    }

    fun createAttributionSingle(context: Context): k0<Boolean> {
        return k0.C<Boolean> { emitter: m0<Boolean> ->
            this.requestAttribution(
                Runnable {
                    emitter.e(
                        true
                    )
                }
            )
        }.e1(a_2.c())
    }

    fun requestAttribution(onReady: Runnable?) {
        pendingCallback = onReady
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
