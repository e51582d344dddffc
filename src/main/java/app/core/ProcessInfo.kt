/*
 * Sets up the application in each process. It reads the current process name, starts SdkBootstrap
 * with a flag for whether this is the main process, and only where the name equals the decoded
 * value registers the activity tracker and runs AppInitializer.initializeWithApp. The name is read
 * once from a file path built around the pid, then cached. getCurrentActivity reads from the
 * tracker registered here.
 */
package app.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Process
import android.util.Log
import app.util.AppContext
import app.text.StringDecoder
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException

/**
 * 应用核心管理
 * 统一处理进程名获取、Activity 跟踪、SDK 初始化等核心功能
 */
object ProcessInfo {

    // Activity 跟踪
    private val activityTracker = ActivityTracker()

    // 进程名缓存
    private var processName: String = ""

    fun getProcessName(): String {
        // Empty means not yet read, so a failed or empty read is tried again on the next call.
        if (processName.isEmpty()) {
            var reader: BufferedReader? = null
            try {
                val file = File(StringDecoder.decode("","") + Process.myPid() + StringDecoder.decode("",""))
                reader = BufferedReader(FileReader(file))
                // Keeps only the first line, with spaces and control characters trimmed; an empty
                // file gives an empty string.
                processName = reader.readLine()?.trim { it <= ' ' } ?: ""
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    reader?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return processName
    }

    fun setupApplication(app: Application) {
        AppContext.init(app)
        val curProcess = getProcessName()
        val resolvedId = SdkBootstrap.resolveId()
        val isMainProcess = StringDecoder.decode("","") == curProcess
        SdkBootstrap.start(app, isMainProcess)
        Log.i(StringDecoder.decode("",""), StringDecoder.decode("","")+resolvedId+StringDecoder.decode("","")+curProcess+StringDecoder.decode("",""))
        if (curProcess == StringDecoder.decode("","")) {
            app.registerActivityLifecycleCallbacks(activityTracker)
            AppInitializer.initializeWithApp(app)
        }
    }

    fun attachBase(base: Context) {
        SdkBootstrap.validateContext(base)
    }

    /**
     * In processes that never register the tracker it gets no lifecycle callbacks, so the result
     * here is whatever the tracker holds without them, possibly null.
     */
    fun getCurrentActivity(): Activity? {
        return activityTracker.getCurrentActivity()
    }

    fun onConfigurationChanged(app: Application, newConfig: Configuration) {
    }
}
