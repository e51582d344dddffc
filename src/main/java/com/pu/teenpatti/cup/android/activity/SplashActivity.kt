/*
 * Starts the app from the launcher. onCreate prepares the activity through SplashLauncher and then
 * runs the READ_PHONE_STATE handler, which initializes AppInitializer's core and passes the launch
 * intent to SplashLauncher. The other annotated methods are the PermissionsDispatcher callbacks
 * for that permission. A denial and a never-ask-again block both end in SplashLauncher's error
 * dialog, the second with a true flag, and a rationale request continues straight on. Permission
 * results come back through onRequestPermissionsResult, which forwards them to the app.permission
 * helper.
 */
package com.pu.teenpatti.cup.android.activity

import android.Manifest
import android.app.Activity
import android.os.Bundle
import app.core.AppInitializer
import app.core.SplashLauncher
import app.permission.onRequestPermissionsResult
import app.util.Logger
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions
import app.text.StringDecoder

@RuntimePermissions
open class SplashActivity : Activity() {
    companion object {
        @JvmField
        val tagSplash: String = StringDecoder.decode("", "")
        @JvmField
        val logTag: String = StringDecoder.decode("", "")
    }

    @OnPermissionDenied(Manifest.permission.READ_PHONE_STATE)
    fun onPhoneStatePermissionDenied() {
        Logger.debug(logTag, StringDecoder.decode("", ""))
        SplashLauncher.showErrorDialog(this)
    }

    @OnNeverAskAgain(Manifest.permission.READ_PHONE_STATE)
    fun onPhoneStatePermissionBlocked() {
        Logger.debug(logTag, StringDecoder.decode("", ""))
        // The extra true argument is the only thing that tells the error dialog this denial is
        // permanent rather than a plain refusal.
        SplashLauncher.showErrorDialog(this, true)
    }

    @NeedsPermission(Manifest.permission.READ_PHONE_STATE)
    fun proceedWithPhoneState() {
        Logger.debug(logTag, StringDecoder.decode("", ""))
        AppInitializer.initializeCore()
        SplashLauncher.handleLaunchIntent(this)
    }

    @OnShowRationale(Manifest.permission.READ_PHONE_STATE)
    fun onPhoneStatePermissionRationale(permissionRequest: PermissionRequest) {
        Logger.debug(logTag, StringDecoder.decode("", ""))
        // No rationale UI is shown; proceeding at once lets the system permission dialog appear
        // again.
        permissionRequest.proceed()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SplashLauncher.initActivity(this)
        proceedWithPhoneState()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        Logger.debug(logTag, StringDecoder.decode("", ""))
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The framework handler runs first; this two-argument call then resolves to the imported
        // app.permission extension, which gets only the request code and grant results, not the
        // permission names.
        onRequestPermissionsResult(requestCode, grantResults)
    }
}
