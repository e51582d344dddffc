/*
 * Shares a title and link as text, either to a given app package or via the system chooser, and
 * reports the outcome to a CompletionCallback through ReportHelper. The flow runs shareOnUiThread,
 * shareFromJson, share, then startShareIntent, which launches with request code 256. The callback
 * waits in shared fields until the host forwards its result to onActivityResult.
 */
package app.config

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import app.text.StringDecoder
import app.common.PackageUtils
import app.util.Logger
import app.webview.CompletionCallback
import app.webview.ReportHelper
import org.json.JSONObject
import toast.ToastUtil

/**
 * 分享辅助类.
 * - 处理分享请求、构造分享文本，并在分享页面返回时回调结果
 */
object ShareHelper {

    private val TAG = StringDecoder.decode("", "")

    // 保存最近一次分享调用的回调/平台信息，用于在 Activity 回调时返回结果
    private var pendingCallback: CompletionCallback<JSONObject>? = null
    /**
     * Both fields are written only when an intent actually launches and are read in
     * onActivityResult; a second share before the result arrives replaces them.
     */
    private var pendingPackage: String? = null

    /**
     * 处理 share 动作: message 为 JSON 对象时，从中读取平台包名、标题和链接后分享
     */
    @JvmStatic
    fun shareFromJson(message: Any?, handler: CompletionCallback<JSONObject>, act: Activity) {
        try {
            val jsonObj = message as? JSONObject ?: run {
                respond(handler, -1, StringDecoder.decode("", ""), null)
                return
            }

            val rawPkg = jsonObj.optString(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
            // A package equal to the decoded sentinel becomes empty, which later selects the
            // chooser instead of a fixed app.
            val pkg = if (TextUtils.equals(rawPkg, StringDecoder.decode("", ""))) "" else rawPkg
            val title = jsonObj.optString(StringDecoder.decode("", ""))
            val url = jsonObj.optString(StringDecoder.decode("", ""))

            // 直接调用 share（内部会检查安装并弹出 Chooser）
            if (!share(act, pkg, url, title, handler)) {
                // When share returns false (app not installed, empty text, or nothing resolves),
                // failure is reported at once, since no activity result will follow.
                notifyResult(false, pkg, handler)
            }
        } catch (e: Exception) {
            Logger.errorWithStack(TAG, e)
            respond(handler, -1, StringDecoder.decode("", ""), null)
        }
    }

    /**
     * 构造分享文本（title + url）
     */
    private fun combineTitleAndUrl(title: String?, url: String): String {
        // An empty title yields the url alone, an empty url the title alone, otherwise both on two
        // lines; e.g. title A and url B gives A, newline, B.
        if (TextUtils.isEmpty(title)) return url
        if (TextUtils.isEmpty(url)) return title!!
        return "$title\n$url"
    }

    fun startShareIntent(act: Activity, pkg: String?, shareText: String?, handler: CompletionCallback<JSONObject>): Boolean {
        Logger.debug(
            TAG,
            StringDecoder.decode("", "") + pkg +
                StringDecoder.decode("", "") + shareText
        )

        if (TextUtils.isEmpty(shareText)) {
            return false
        }

        val intent = Intent()
        intent.action = StringDecoder.decode("", "")
        intent.putExtra(StringDecoder.decode("", ""), shareText)
        intent.type = StringDecoder.decode("", "")

        // With a package the intent goes straight to that app; otherwise it is wrapped in a
        // chooser with an empty title.
        val chooser = if (!TextUtils.isEmpty(pkg)) {
            intent.`package` = pkg
            intent
        } else {
            // 选择器（系统分享面板）
            Intent.createChooser(intent, "")
        }

        // A null resolve means no app handles the intent, so nothing launches and no callback is
        // stored.
        return if (chooser.resolveActivity(act.packageManager) != null) {
            pendingCallback = handler
            pendingPackage = pkg
            act.startActivityForResult(chooser, 256)
            true
        } else {
            false
        }
    }

    fun shareOnUiThread(act: Activity?, message: Any?, handler: CompletionCallback<JSONObject>) {
        Logger.debug(TAG, StringDecoder.decode("", "") + message)
        // A missing or destroyed activity cannot launch anything, so failure is reported
        // immediately.
        if (act == null || act.isDestroyed) {
            respond(handler, -1, StringDecoder.decode("", ""), null)
            return
        }
        act.runOnUiThread { shareFromJson(message, handler, act) }
    }

    /**
     * Activity.onActivityResult 调用此方法来处理分享回调
     * @return true 表示已处理
     */
    fun onActivityResult(act: Activity?, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Other request codes are left for the caller to handle.
        if (requestCode != 256) return false
        // 处理分享回调
        val callback = pendingCallback
        if (callback != null) {
            val success = resultCode == Activity.RESULT_OK
            val pkg = pendingPackage
            notifyResult(success, pkg, callback)
        }
        // Clearing the callback means each share is reported at most once.
        pendingCallback = null
        return true
    }

    /**
     * 分享回调处理。
     */
    fun notifyResult(isShareSuccess: Boolean, platformPkg: String?, handler: CompletionCallback<JSONObject>) {
        // A null package reports failure even on RESULT_OK, while an empty package from the
        // chooser path counts as success.
        if (isShareSuccess && platformPkg != null) {
            val data = JSONObject()
            data.put(StringDecoder.decode("", ""), platformPkg)
            data.put(StringDecoder.decode("", ""), true)
            respond(handler, 0, StringDecoder.decode("", ""), data)
        } else {
            respond(handler, -1, StringDecoder.decode("", ""), null)
        }
    }

    fun share(act: Activity, pkg: String?, url: String?, title: String?, handler: CompletionCallback<JSONObject>): Boolean {
        // 如指定平台未安装，返回失败并提示
        if (!TextUtils.isEmpty(pkg) && !PackageUtils.isPackageInstalled(act, pkg)) {
            val channelName = ConfigConstants.resolveChannel(pkg)
            ToastUtil.showToast(act, channelName + StringDecoder.decode("", ""))
            return false
        }
        val shareText = combineTitleAndUrl(title, url!!)
        return startShareIntent(act, pkg, shareText, handler)
    }

    /**
     * 返回处理结果
     */
    private fun respond(handler: CompletionCallback<JSONObject>, code: Int, msg: String, data: JSONObject?) {
        ReportHelper.completeWithResult(handler, code, msg, data)
    }
}
