/*
 * Holds the current user's token, openId and expiry as process-wide mutable fields that fromJson
 * overwrites together; the accessor properties turn unset token fields into empty strings.
 */
package app.login

import app.text.StringDecoder
import org.json.JSONObject

/**
 * 用户态 [LoginSession]。
 * <p>
 * 封装从 JSON 中提取的用户身份信息。
 * </p>
 */
object LoginSession {

    @JvmField
    var accessTokenValue: String? = null

    @JvmField
    var openIdValue: String? = null

    @JvmField
    var expiresAtValue: Long = 0

    /** 访问令牌，未设置时为空字符串。 */
    val accessToken: String
        get() = accessTokenValue ?: ""

    /** openId，未设置时为空字符串。 */
    val openId: String
        get() = openIdValue ?: ""

    /** 过期时间。 */
    val expiresAt: Long
        get() = expiresAtValue

    /**
     * 从 JSON 填充用户态。
     */
    fun fromJson(data: JSONObject) {
        // optString gives an empty string and optLong gives 0 for missing keys, so after fromJson
        // none of these fields is null.
        accessTokenValue = data.optString(StringDecoder.decode("", ""))
        openIdValue = data.optString(StringDecoder.decode("", ""))
        expiresAtValue = data.optLong(StringDecoder.decode("", ""))
    }
}
