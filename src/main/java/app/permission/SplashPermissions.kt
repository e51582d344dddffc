/*
 * Runs the splash screen's permission flow for the single entry in PERMISSIONS. requestPermissions
 * proceeds at once if the permission is already granted, shows a rationale backed by a
 * WeakPermissionCallback when the system suggests one, and otherwise asks the system. The result
 * handler then routes to the proceed, blocked or denied handler.
 */
package app.permission

import androidx.core.app.ActivityCompat
import app.text.StringDecoder
import com.pu.teenpatti.cup.android.activity.SplashActivity
import permissions.dispatcher.PermissionUtils

internal val PERMISSIONS = arrayOf(
    StringDecoder.decode("", "")
)
internal const val PERMISSION_REQUEST_CODE = 0

fun SplashActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    if (requestCode == PERMISSION_REQUEST_CODE) {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            proceedWithPhoneState()
            return
        }
        // After a refusal, a false rationale flag is handled as a permanent block rather than a
        // plain denial.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSIONS)) {
            onPhoneStatePermissionBlocked()
            return
        }
        onPhoneStatePermissionDenied()
    }
}

fun SplashActivity.requestPermissions() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSIONS)) {
        proceedWithPhoneState()
        return
    }
    if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSIONS)) {
        onPhoneStatePermissionRationale(WeakPermissionCallback(this))
        return
    }
    ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE)
}
