/*
 * Builds a login result as one JSON object: every write goes into the single _json instance, a
 * JSONException is caught and only printed rather than thrown, and json and toString expose that
 * same object.
 */
package app.login

import app.text.StringDecoder
import org.json.JSONException
import org.json.JSONObject

/**
 * 登录结果构建工具类。
 * 用于创建 JSON 格式的登录结果数据。
 */
class LoginResult {

    @JvmField
    val _json: JSONObject = JSONObject()

    /**
     * 写入键值对到结果。
     *
     * @param key 键名
     * @param value 值
     */
    fun put(key: String?, value: Any?) {
        try {
            // Passing a null value removes any existing mapping for the key instead of storing a
            // JSON null.
            _json.put(key, value)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * 便捷写入结果码。
     */
    fun putCode(code: Int) {
        try {
            _json.put(StringDecoder.decode("", ""), code)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * 便捷写入用户 ID。
     */
    fun putUserId(userId: Long) {
        put(StringDecoder.decode("", ""), userId)
    }

    /**
     * 获取结果 JSON 对象。
     */
    val json: JSONObject?
        get() = _json

    override fun toString(): String {
        return _json.toString()
    }
}
