/*
 * Application class that passes its base-context attach, its creation and its configuration
 * changes on to ProcessInfo, each after the framework's own handling.
 */
package com.pu.teenpatti.cup.android

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import app.core.ProcessInfo

class MainApplication : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Android attaches the base context before calling onCreate, so attachBase always runs
        // before setupApplication.
        ProcessInfo.attachBase(base)
    }

    override fun onCreate() {
        super.onCreate()
        ProcessInfo.setupApplication(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        ProcessInfo.onConfigurationChanged(this, newConfig)
    }
}
