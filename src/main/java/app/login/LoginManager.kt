package app.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import app.common.UrlParams
import app.custom.CustomInfoManager
import app.text.StringDecoder
import app.util.Logger
import app.webview.HostConfig
import com.pu.teenpatti.cup.android.activity.WebLoginActivity
import org.json.JSONObject

/**
 * 登录管理器。
 * <p>
 * 管理基于 Web 的登录流程：拉起 [WebLoginActivity]，通过 Activity 返回值
 * 将登录结果回传给 [JsonCallback]。
 * </p>
 *
 * <p>登录 URL：以 CustomInfoManager 缓存值作为默认值查询 HostConfig，
 * 结果非空时附加查询参数，否则使用 {@link #DEFAULT_URL}。</p>
 *
 * @see app.login.LoginEntry
 * @see JsonCallback
 */
object LoginManager {

    /** 日志 TAG。 */
    @JvmField
    val TAG: String = StringDecoder.decode("", "")

    /** 拉起登录 Activity 时使用的请求码。 */
    const val REQUEST_CODE_LOGIN: Int = 19527

    /** 默认登录页 URL。 */
    @JvmField
    val DEFAULT_URL: String =
        StringDecoder.decode("", "")

    /** 缓存中自定义登录 URL 的 key。 */
    @JvmField
    val PREF_KEY_URL: String = StringDecoder.decode("", "")

    /** 最近一次登录的异步回调。 */
    @JvmField
    var callback: JsonCallback? = null

    /**
     * 获取最终登录 URL。
     *
     * @return 登录 URL 字符串
     */
    fun getLoginUrl(): String {
        val cached = CustomInfoManager.getInstance().getString(PREF_KEY_URL)
        val configUrl =
            HostConfig.optConfigString(StringDecoder.decode("", ""), cached)
        return if (!TextUtils.isEmpty(configUrl)) {
            UrlParams.appendRawQuery(
                configUrl,
                StringDecoder.decode("", "")
            )
        } else {
            DEFAULT_URL
        }
    }

    /**
     * 登录请求入口。
     *
     * @param activity 当前宿主 Activity
     * @param requestJson 未使用
     * @param cb 接收登录结果 JSON 的回调
     * @return 始终为 true
     */
    fun startLogin(activity: Activity, requestJson: JSONObject?, cb: JsonCallback?): Boolean {
        callback = cb

        val loginUrl = getLoginUrl()
        val options = Bundle(9)
        val intent = WebLoginActivity.newIntent(activity, loginUrl, options)
        intent.putExtra(StringDecoder.decode("", ""), true)
        activity.startActivityForResult(intent, REQUEST_CODE_LOGIN)
        return true
    }

    /**
     * Activity 结果转发入口，由 [LoginEntry.onActivityResult] 调用。
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_LOGIN) {
            handleResult(resultCode, data)
        }
    }

    /**
     * 处理登录 Activity 返回结果。
     */
    fun handleResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            val bundle = data.extras
            val url = data.getStringExtra(StringDecoder.decode("", ""))

            if (!TextUtils.isEmpty(url) && bundle != null) {
                // 登录成功，使用 Activity 返回的 extras 构造结果
                notifyLoginSuccess(bundle)
            } else {
                notifyResult(StringDecoder.decode("", "") + resultCode, false)
            }
        } else {
            val isCancel = resultCode == Activity.RESULT_CANCELED
            notifyResult(StringDecoder.decode("", "") + resultCode, isCancel)
        }
    }

    /**
     * 通知登录失败或取消。
     *
     * @param msg 错误日志摘要
     * @param cancel 是否为用户主动取消
     */
    fun notifyResult(msg: String, cancel: Boolean) {
        Logger.debug(TAG, StringDecoder.decode("", "") + msg)
        val result = LoginResult()
        // 取消时为 4，否则为 1
        result.put(
            StringDecoder.decode("", ""),
            if (cancel) 4 else 1
        )
        result.put(StringDecoder.decode("", ""), msg)
        if (callback != null) {
            callback?.onJsonResult(result.json)
        }
    }

    /**
     * 从 Activity 返回的 Bundle 构造登录成功结果并回调。
     *
     * <p>Bundle 全部键值对写入结果，另外写入用户 ID（缺省为 0）与一个字符串字段。</p>
     *
     * @param bundle 登录 Activity 返回的参数集合
     */
    fun notifyLoginSuccess(bundle: android.os.Bundle) {
        Logger.debug(TAG, StringDecoder.decode("", ""))
        val result = LoginResult()
        result.put(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        result.put(StringDecoder.decode("", ""), 0)

        // Bundle 键值全部透传。
        for (key in bundle.keySet()) {
            val obj = bundle.getSerializable(key)
            try {
                result.put(key, obj)
            } catch (e: Exception) {
                // 写入失败时忽略该键
            }
        }
        result.putUserId(bundle.getLong(StringDecoder.decode("", ""), 0L))
        result.put(
            StringDecoder.decode("", ""),
            bundle.getString(StringDecoder.decode("", ""), "")
        )
        if (callback != null) {
            callback?.onJsonResult(result.json)
        }
    }
}
