package app.permission

import androidx.core.app.ActivityCompat
import com.pu.teenpatti.cup.android.activity.SplashActivity
import dispatcher.PermissionRationale
import java.lang.ref.WeakReference

class WeakPermissionCallback(
    activity: SplashActivity,
) : PermissionRationale {
    private val activityRef = WeakReference(activity)

    override fun requestPermissions() {
        val activity = activityRef.get() ?: return
        ActivityCompat.requestPermissions(
            activity,
            PERMISSIONS,
            PERMISSION_REQUEST_CODE
        )
    }

    override fun cancel() {
        val activity = activityRef.get() ?: return
        activity.onPermissionDenied()
    }
}
