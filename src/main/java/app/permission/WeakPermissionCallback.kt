/*
 * Lets the rationale UI continue or drop the request without keeping the splash activity alive.
 * Both actions do nothing once the activity has been collected.
 */
package app.permission

import androidx.core.app.ActivityCompat
import com.pu.teenpatti.cup.android.activity.SplashActivity
import permissions.dispatcher.PermissionRequest
import java.lang.ref.WeakReference

class WeakPermissionCallback(
    activity: SplashActivity,
) : PermissionRequest {
    private val activityRef = WeakReference(activity)

    override fun proceed() {
        val activity = activityRef.get() ?: return
        ActivityCompat.requestPermissions(
            activity,
            PERMISSIONS,
            PERMISSION_REQUEST_CODE
        )
    }

    /**
     * Cancelling is handled as a plain denial, not as a blocked permission.
     */
    override fun cancel() {
        val activity = activityRef.get() ?: return
        activity.onPhoneStatePermissionDenied()
    }
}
