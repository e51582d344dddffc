package app.startup

import android.content.Context
import app.custom.CustomInfoManager
import app.custom.LocaleConfig
import app.text.StringDecoder
import app.util.Logger
import com.tencent.bugly.crashreport.CrashReport

/**
 * Bugly 崩溃上报初始化器。
 * <p>
 * 封装 Tencent Bugly 的崩溃收集初始化逻辑，负责：
 * <ul>
 *   <li>从 {@link CustomInfoManager} 读取渠道并设置为 Bugly 的 appChannel。</li>
 *   <li>从 {@link LocaleConfig} 获取 Bugly 应用 ID。</li>
 *   <li>调用 {@link CrashReport#initCrashReport} 完成初始化。</li>
 * </ul>
 * </p>
 *
 * @see CustomInfoManager
 * @see LocaleConfig
 */
object CrashReporter {

    /** 日志 TAG。 */
    @JvmField
    val TAG: String = StringDecoder.decode("", "")

    /**
     * 初始化 Bugly 崩溃上报。
     *
     * @param app     Application 上下文
     * @param isDebug 是否为调试模式
     */
    fun initCrashReport(app: Context, isDebug: Boolean) {
        val channel = CustomInfoManager.getInstance().getCustomInfo()
        val buglyAppId = LocaleConfig.getFlavor()
        Logger.debug(TAG, StringDecoder.decode("", "") + channel + StringDecoder.decode("", "") + buglyAppId)
        val strategy = CrashReport.UserStrategy(app)
        strategy.setAppChannel(channel)
        CrashReport.initCrashReport(app, buglyAppId, isDebug, strategy)
    }
}
