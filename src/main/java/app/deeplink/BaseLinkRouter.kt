package app.deeplink

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.UriMatcher
import android.net.Uri
import android.util.SparseArray
import app.text.StringDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 深链接路由基类。
 * 使用 UriMatcher 将深链接 Uri 映射到目标 Activity。
 */
open class BaseLinkRouter : IntentResolver {

    /** 当前路由允许处理的 Scheme 集合。 */
    val schemes: HashSet<String> = HashSet()

    /** UriMatcher 实例，负责把 uri 映射到路由 code。 */
    val matcher: UriMatcher = UriMatcher(UriMatcher.NO_MATCH)

    /** 路由 code → 目标 Activity 的映射表。 */
    val activities = SparseArray<Class<out Activity>>()

    /** 首次匹配前通知的监听器。 */
    val listeners: CopyOnWriteArrayList<ResultListener> = CopyOnWriteArrayList()

    /** 是否尚需通知监听器。 */
    var needsInit = AtomicBoolean(true)

    override fun resolveIntent(context: Context, uri: Uri, baseIntent: Intent?): Intent? {
        val code = getCode(uri)
        if (code != UriMatcher.NO_MATCH) {
            val targetClass = activities.get(code)
            if (targetClass != null) {
                val intent = baseIntent ?: Intent(StringDecoder.decode("", ""), uri)
                intent.action = StringDecoder.decode("", "")
                intent.data = uri
                intent.setClass(context, targetClass)
                return intent
            }
        }
        return null
    }

    /**
     * 首次匹配前的惰性初始化。
     */
    fun ensureInitialized() {
        if (!needsInit.get()) {
            return
        }
        for (listener in listeners) {
            listener.onResult(this)
        }
        needsInit.set(false)
    }

    /**
     * 根据 Uri 返回匹配的路由 code，不匹配时返回 {@code -1}。
     *
     * <p>{@code null} uri 或 Scheme 不在集合内时直接返回 {@code -1}；
     * 否则先触发 {@link #ensureInitialized()} 再匹配。</p>
     *
     * @param uri 待匹配的 Uri
     * @return 路由 code 或 {@link UriMatcher#NO_MATCH}
     */
    fun getCode(uri: Uri?): Int {
        if (uri == null || !schemes.contains(uri.scheme)) {
            return UriMatcher.NO_MATCH
        }
        ensureInitialized()
        return matcher.match(uri)
    }

    /**
     * 注册路由。
     *
     * @param authority 权威部分（可为 {@code null}）
     */
    fun addRoute(path: String, activityClass: Class<out Activity>, authority: String?) {
        val code = getId()
        matcher.addURI(authority, path, code)
        activities.put(code, activityClass)
    }

    companion object {

        /** 全局递增的路由 code 计数器。 */
        private var idCounter: Int = 0

        /**
         * 获取下一个递增 ID，所有路由实例共用同一 code 空间。
         *
         * @return 新的 code
         */
        @JvmStatic
        fun getId(): Int = ++idCounter
    }
}
