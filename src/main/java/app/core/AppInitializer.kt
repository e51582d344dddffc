/*
 * Starts the app's services behind two one-shot flags. initializeWithApp attaches the context on
 * every call, then once starts crash reporting, the web browser manager, StartupManager, plugins,
 * the ad-id fetch, attribution and startup reporting. initializeCore runs StartupManager.init
 * once. initializeWithContext, used by the activity, runs both and then repeats the web, startup
 * and plugin calls; PluginRegistry's own flag makes its second call do nothing.
 */
package app.core

import android.content.Context
import app.deviceid.StartupReporter
import app.referrer.AdIdProvider
import app.referrer.AttributionTracker
import app.startup.CrashReporter
import app.startup.StartupManager
import app.util.AppContext
import app.webview.WebBrowserManager
import app.text.StringDecoder

object AppInitializer {
    val TAG = StringDecoder.decode("","")

    private var initialized = false
    private var sdkInitialized = false

    fun initializeCore() {
        if (initialized) return
        initialized = true
        StartupManager.init(AppContext.getAppContext())
    }

    fun initializeWithApp(app: Context) {
        // Attaching comes before the guard, so each call replaces the context held by AppContext,
        // even after setup has run.
        AppContext.attach(app)
        if (sdkInitialized) return
        sdkInitialized = true

        CrashReporter.initCrashReport(app,false)

        WebBrowserManager.initialize()

        StartupManager.start(app)
        PluginRegistry.initializePlugins(app)

        AdIdProvider.fetchInBackground()

        AttributionTracker.load(app)

        StartupReporter.initialize(app)

    }

    fun initializeWithContext(context: Context) {
        AppContext.attach(context)
        initializeWithApp(context.applicationContext)

        initializeCore()
        WebBrowserManager.ensureInitialized()
        StartupManager.init(context.applicationContext)

        PluginRegistry.initializePlugins(context.applicationContext)
    }
}
