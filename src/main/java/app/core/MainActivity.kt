/*
 * Cocos2d-x host activity that runs app setup before the engine's onCreate, keeps the screen on,
 * and routes activity results through PluginRegistry. On each resume it warns when the network is
 * down, calls StartupManager.init again and notifies AdjustTracker; onPause is the matching call.
 */
package app.core

import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import app.common.NetworkUtils
import app.referrer.AdjustTracker
import app.startup.StartupManager
import app.webview.JsBridge
import com.snhi.buda.kwa.R
import app.text.StringDecoder
import org.cocos2dx.lib.Cocos2dxActivity
import toast.ToastUtil

open class MainActivity : Cocos2dxActivity() {

    companion object {
        val TAG = StringDecoder.decode("","")
    }
    /**
     * True between onResume and onPause.
     */
    private var resumed = false
    private var networkReceiver: BroadcastReceiver? = null

    /**
     * Shows the toast only when no network is available; runs on every resume.
     */
    fun showNetworkToast() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.showToast(this, R.string.no_network_toast)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        PluginRegistry.dispatchActivityResult(this, requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Setup and the bridge's activity reference are in place before super.onCreate, so both
        // come before the parent's own setup.
        AppInitializer.initializeWithContext(this)
        // 注入 JsBridge
        JsBridge.setActivity(this)

        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setKeepScreenOn(true)
    }



    override fun onDestroy() {
        // 清理 JsBridge 中的 Activity 引用
        JsBridge.setActivity(null)
        super.onDestroy()
    }

    override fun onPause() {
        resumed = false
        super.onPause()
        AdjustTracker.onPause(this)
    }

    override fun onResume() {
        resumed = true
        super.onResume()
        showNetworkToast()
        // Runs on every resume, so StartupManager.init must handle repeated calls.
        StartupManager.init(application)
        AdjustTracker.onResume(this)
    }
}
