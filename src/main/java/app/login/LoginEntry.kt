package app.login

import android.app.Activity
import android.content.Intent
import app.text.StringDecoder
import org.json.JSONObject

/**
 * 登录入口，转发到 [LoginManager]。
 */
object LoginEntry {

    @JvmField
    val loginTag: String = StringDecoder.decode("", "")

    /**
     * 将 Activity 结果转发给 [LoginManager]。
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LoginManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 发起登录。
     *
     * @param activity 当前宿主 Activity
     * @param requestJson 传入的 JSON 参数
     * @param callback 用于异步返回结果的回调
     */
    fun login(activity: Activity, requestJson: JSONObject?, callback: JsonCallback?) {
        LoginManager.startLogin(activity, requestJson, callback)
    }
}
