/*
 * Holds the app's plugins in two lazily built sets and sends init calls and activity results to
 * them. initializePlugins runs init on the merged set once, guarded by an atomic flag.
 * dispatchActivityResult hands each result to LoginEntry first and then to every plugin, while
 * dispatchActivityResultToPrimary reaches only the primary set.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.login.LoginEntry
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 插件注册表
 * 管理所有实现了 [Plugin] 接口的插件的生命周期
 */
object PluginRegistry {

    /**
     * Set to true before any plugin's init runs, so a plugin whose init throws is not retried by
     * later calls.
     */
    private var initialized = AtomicBoolean(false)

    // 核心插件
    private val primarySet: Set<Plugin> by lazy {
        setOf(
            ImageResizer.getInstance(),
            ImagePickerResultHandler
        )
    }

    // 辅助插件
    private val secondarySet: Set<Plugin> by lazy {
        setOf(
            ImageResizer.getInstance(),
            ImagePickerResultHandler
        )
    }

    /**
     * 获取所有插件（包括核心和辅助插件）
     */
    fun getAllPlugins(): Set<Plugin> {
        // Rebuilt on each call. Because it is a set, an object listed in both groups appears once,
        // so with the current lists init and dispatch reach ImageResizer and
        // ImagePickerResultHandler once each.
        val allPlugins = mutableSetOf<Plugin>()
        allPlugins.addAll(getPrimaryPlugins())
        allPlugins.addAll(getSecondaryPlugins())
        return allPlugins
    }

    /**
     * 初始化所有插件
     */
    fun initializePlugins(context: Context) {
        if (initialized.get()) {
            return
        }

        // 防止重复初始化
        initialized.set(true)

        // 初始化所有插件
        for (plugin in getAllPlugins()) {
            plugin.init(context)
        }
    }

    /**
     * 分发 Activity 结果到所有插件
     */
    fun dispatchActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // 分发到 LoginEntry
        LoginEntry.onActivityResult(requestCode, resultCode, data)

        // 分发到所有插件
        for (plugin in getAllPlugins()) {
            // Every plugin gets every request code and filters for itself: ImageResizer forwards
            // all of them to FileChooser, and ImagePickerResultHandler acts only on 256.
            plugin.onActivityResult(activity, requestCode, resultCode, data)
        }
    }

    /**
     * 分发 Activity 结果到核心插件
     */
    fun dispatchActivityResultToPrimary(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        for (plugin in getPrimaryPlugins()) {
            plugin.onActivityResult(activity, requestCode, resultCode, data)
        }
    }

    /**
     * 获取核心插件列表
     */
    fun getPrimaryPlugins(): Set<Plugin> = primarySet

    /**
     * 获取辅助插件列表
     */
    fun getSecondaryPlugins(): Set<Plugin> = secondarySet
}
