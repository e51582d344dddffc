/*
 * Sends, registers and unregisters in-process broadcasts through LocalBroadcastManager bound to
 * the application context, so receivers see only intents sent within this app. sendAction wraps an
 * action string and optional extras into an Intent before broadcasting.
 */
package app.common

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.util.AppContext

/**
 * 本地广播工具类
 */
object LocalBroadcastHelper {
    fun sendAction(action: String, bundle: Bundle? = null) {
        val intent = Intent(action)
        // A null bundle sends the bare action with no extras.
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        broadcastIntent(intent)
    }

    @JvmStatic
    fun register(receiver: BroadcastReceiver, intentFilter: IntentFilter) {
        LocalBroadcastManager.getInstance(AppContext.getAppContext()).registerReceiver(receiver, intentFilter)
    }

    @JvmStatic
    fun unregister(receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(AppContext.getAppContext()).unregisterReceiver(receiver)
    }

    private fun broadcastIntent(intent: Intent) {
        LocalBroadcastManager.getInstance(AppContext.getAppContext()).sendBroadcast(intent)
    }
}
