package app.startup

import android.content.Context
import android.text.TextUtils
import app.custom.CustomInfoManager
import app.referrer.AdjustTracker
import app.text.StringDecoder
import app.util.Logger

/**
 * 启动调度器。
 * <p>
 * 维护进程级启动状态，并通过 {@link AdjustTracker} 完成初始化：
 * 从 {@link CustomInfoManager} 读取配置值后传入 {@link AdjustTracker}。</p>
 */
object StartupManager {

    /** 日志 TAG。 */
    @JvmField
    val TAG: String = StringDecoder.decode("", "")

    /** ---------- 状态常量 ---------- */

    const val STATE_NONE: Int = -1

    const val STATE_READY: Int = 1

    const val STATE_RUNNING: Int = 2

    const val STATE_DONE: Int = 3

    /** 当前进程级启动状态，默认为 STATE_NONE。 */
    @JvmField
    var stateValue: Int = STATE_NONE

    /**
     * 获取当前启动状态。
     *
     * @return 当前状态值
     */
    fun getState(): Int {
        return stateValue
    }

    /**
     * 初始化；AdjustTracker 已初始化时直接返回。
     */
    fun init(app: Context) {
        Logger.debug(TAG, StringDecoder.decode("", ""))
        if (AdjustTracker.isInitialized()) {
            return
        }
        initAdjustTracker(app)
    }

    /**
     * 从 CustomInfoManager 读取配置值并初始化 AdjustTracker。
     */
    fun initAdjustTracker(app: Context) {
        Logger.debug(TAG, StringDecoder.decode("", ""))
        val appChannel = CustomInfoManager.getInstance().getRaw(StringDecoder.decode("", "")) ?: ""
        val channelId = if (!TextUtils.isEmpty(appChannel.toString())) appChannel.toString() else ""
        AdjustTracker.initialize(app, false, channelId)
    }

    /**
     * 刷新入口：不检查是否已初始化，直接执行 [initAdjustTracker]。
     */
    fun refresh(app: Context) {
        initAdjustTracker(app)
    }

    /**
     * 静态启动入口。
     *
     * @param app 应用 Context
     */
    @JvmStatic
    fun start(app: Context) {
        refresh(app)
    }

    /**
     * 设置启动状态。
     *
     * @param state 目标状态值
     */
    fun setState(state: Int) {
        this.stateValue = state
    }

    /**
     * 设置启动状态，与 [setState] 相同。
     */
    fun setStateInternal(state: Int) {
        this.stateValue = state
    }
}
