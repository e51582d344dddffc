package app.permission

import androidx.core.app.ActivityCompat
import app.text.StringDecoder
import com.pu.teenpatti.cup.android.activity.SplashActivity
import dispatcher.PermissionHelper

internal val PERMISSIONS = arrayOf(
    StringDecoder.decode("", "")
)
internal const val PERMISSION_REQUEST_CODE = 0

fun SplashActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    if (requestCode == PERMISSION_REQUEST_CODE) {
        if (PermissionHelper.verifyPermissions(*grantResults)) {
            proceedWithPhoneState()
            return
        }
        if (!PermissionHelper.shouldShowRationale(this, *PERMISSIONS)) {
            onPhoneStatePermissionBlocked()
            return
        }
        onPhoneStatePermissionDenied()
    }
}

fun SplashActivity.requestPermissions() {
    if (PermissionHelper.hasSelfPermissions(this, *PERMISSIONS)) {
        proceedWithPhoneState()
        return
    }
    if (PermissionHelper.shouldShowRationale(this, *PERMISSIONS)) {
        onPhoneStatePermissionRationale(WeakPermissionCallback(this))
        return
    }
    ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE)
}
