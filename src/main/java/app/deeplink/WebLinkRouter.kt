package app.deeplink

import android.app.Activity
import android.net.Uri
import app.text.StringDecoder
import com.pu.teenpatti.cup.android.activity.WebPageDispatchActivity

/**
 * 外链路由。
 *
 * <p>初始化时注册允许的 Scheme，并把一组路径路由到
 * {@code WebPageDispatchActivity}。</p>
 *
 * @see BaseLinkRouter
 */
object WebLinkRouter : BaseLinkRouter() {

    /** Scheme 常量。 */
    @JvmField
    val SCHEME_HTTP: String = StringDecoder.decode("", "")

    /** Scheme 常量。 */
    @JvmField
    val SCHEME_HTTPS: String = StringDecoder.decode("", "")

    /** Scheme 常量。 */
    @JvmField
    val SCHEME_APP: String = StringDecoder.decode("", "")

    /** 注册路由时使用的 Authority。 */
    @JvmField
    val AUTHORITY: String = StringDecoder.decode("", "")

    /** Scheme 常量。 */
    @JvmField
    val SCHEME_LEGACY: String = StringDecoder.decode("", "")

    /**
     * 返回允许处理的 Scheme 集合。
     *
     * @return 包含三个 Scheme 常量的不可变 {@link Set}
     */
    val defaultSchemes: Set<String>
        get() = setOf(SCHEME_HTTP, SCHEME_HTTPS, SCHEME_APP)

    init {
        // 向基类 Scheme 集合注册允许的 Scheme。
        schemes.addAll(defaultSchemes)

        registerPath(
            StringDecoder.decode("", ""),
            WebPageDispatchActivity::class.java
        )
        registerPath(StringDecoder.decode("", ""), WebPageDispatchActivity::class.java)
        registerPath(StringDecoder.decode("", ""), WebPageDispatchActivity::class.java)
        registerPath(StringDecoder.decode("", ""), WebPageDispatchActivity::class.java)
        registerPath(StringDecoder.decode("", ""), WebPageDispatchActivity::class.java)
        registerPath(StringDecoder.decode("", ""), WebPageDispatchActivity::class.java)
    }

    /**
     * 判断 Uri 的 Scheme 是否允许。
     *
     * @param uri 待判定 Uri
     * @return {@code true} 表示 Scheme 命中
     */
    fun isAllowedUri(uri: Uri?): Boolean = uri != null && defaultSchemes.contains(uri.scheme)

    /**
     * 判断给定 URL 字符串的 Scheme 是否允许。
     * <p>{@code null} 返回 {@code false}；依赖 {@link Uri#parse} 提取 Scheme
     * 后再判定。</p>
     *
     * @param url 待判断的 URL 字符串
     * @return {@code true} 表示 Scheme 命中
     */
    fun isAllowedUrl(url: String?): Boolean = url != null && isAllowedUri(Uri.parse(url))

    /**
     * 以 {@link #AUTHORITY} 注册路径路由。
     *
     * @param path     路径
     * @param activity Activity Class
     */
    fun registerPath(path: String, activity: Class<out Activity>) {
        addRoute(path, activity, AUTHORITY)
    }
}
