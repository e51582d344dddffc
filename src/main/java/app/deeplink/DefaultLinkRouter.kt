package app.deeplink

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.text.StringDecoder
import org.cocos2dx.javascript.AppActivity

/**
 * 默认链接路由。
 *
 * <p>向 {@link WebLinkRouter} 注册两个路由到主 Activity {@code AppActivity} 的路径。</p>
 */
object DefaultLinkRouter : IntentResolver {

    /** 内部实际承载为 {@link WebLinkRouter}，这里做门面转发。 */
    val router: WebLinkRouter = WebLinkRouter

    init {
        registerDefaults()
    }

    /**
     * 注册默认路由。
     * <p>由 init 块触发。</p>
     */
    fun registerDefaults() {
        router.registerPath(StringDecoder.decode("", ""), AppActivity::class.java)
        router.registerPath(StringDecoder.decode("", ""), AppActivity::class.java)
    }

    /**
     * 根据指定 Uri 解析出对应的启动 {@link Intent}。
     *
     * <p>委托给 {@link BaseLinkRouter#resolveIntent}。</p>
     *
     * @param context    当前上下文
     * @param uri        拟解析的深链接
     * @param baseIntent 可选的基础 Intent；传 {@code null} 时新建 Intent
     * @return 命中时返回已填好 Action/Data/Class 的 {@link Intent}，未命中返回 {@code null}
     */
    override fun resolveIntent(context: Context, uri: Uri, baseIntent: Intent?): Intent? {
        return router.resolveIntent(context, uri, baseIntent)
    }
}
