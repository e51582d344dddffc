package com.pu.teenpatti.cup.android.activity

import android.Manifest
import android.app.Activity
import android.os.Bundle
import app.core.AppInitializer
import app.core.SplashLauncher
import app.permission.onRequestPermissionsResult
import app.util.Logger
import permission.OnPermissionBlocked
import permission.OnPermissionGranted
import permission.OnPermissionRefused
import permission.OnRationaleNeeded
import permission.PermissionHost
import permission.PermissionPrompt
import app.text.StringDecoder

@PermissionHost
open class SplashActivity : Activity() {
    companion object {
        @JvmField
        val tagSplash: String = StringDecoder.decode("", "")
        @JvmField
        val logTag: String = StringDecoder.decode("", "")
    }

    @OnPermissionRefused(Manifest.permission.READ_PHONE_STATE)
    fun onPhoneStatePermissionDenied() {
        Logger.debug(logTag, StringDecoder.decode("", ""))
        SplashLauncher.showErrorDialog(this)
    }

    @OnPermissionBlocked(Manifest.permission.READ_PHONE_STATE)
    fun onPhoneStatePermissionBlocked() {
        Logger.debug(logTag, StringDecoder.decode("", ""))
        SplashLauncher.showErrorDialog(this, true)
    }

    @OnPermissionGranted(Manifest.permission.READ_PHONE_STATE)
    fun proceedWithPhoneState() {
        Logger.debug(logTag, StringDecoder.decode("", ""))
        AppInitializer.initializeCore()
        SplashLauncher.handleLaunchIntent(this)
    }

    @OnRationaleNeeded(Manifest.permission.READ_PHONE_STATE)
    fun onPhoneStatePermissionRationale(permissionRequest: PermissionPrompt) {
        Logger.debug(logTag, StringDecoder.decode("", ""))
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
        onRequestPermissionsResult(requestCode, grantResults)
    }
}
