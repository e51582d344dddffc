package app.core

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.view.Window
import androidx.appcompat.app.AlertDialog
import app.common.WindowUtils
import app.deeplink.DefaultLinkRouter
import app.permission.requestPermissions
import app.startup.StartupManager
import app.text.StringDecoder
import app.util.AppContext
import app.util.Logger
import com.pu.teenpatti.cup.android.activity.SplashActivity
import com.snhi.buda.kwa.R
import org.cocos2dx.javascript.AppActivity

object SplashLauncher {

    private val TAG = StringDecoder.decode("", "")

    fun handleLaunchIntent(activity: Activity) {
        val activityIntent = activity.intent
        // STATE_NONE when the intent carries no start source
        val startSource = activityIntent.getIntExtra(
            StringDecoder.decode("", ""),
            StartupManager.STATE_NONE
        )
        val data = activityIntent.data
        if (data != null) {
            val launchIntent = DefaultLinkRouter.resolveIntent(activity, data, activityIntent)
            if (launchIntent != null) {
                activity.startActivity(launchIntent)
                val state = if (startSource == StartupManager.STATE_NONE) 2 else startSource
                StartupManager.setState(state)
                activity.finish()
                return
            }
        }
        activity.startActivity(Intent(activity, AppActivity::class.java))
        StartupManager.setState(startSource)
        activity.finish()
    }

    fun initActivity(activity: Activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE)
        WindowUtils.setStatusBarMode(activity, false)
        WindowUtils.setImmersiveStatusBar(activity)
        AppContext.attach(activity)
    }

    fun showErrorDialog(splashActivity: SplashActivity, goSetting: Boolean = false) {
        val appName = splashActivity.getString(R.string.app_name)
        val builder = AlertDialog.Builder(splashActivity)
        builder.setTitle("")
        builder.setMessage(
            StringDecoder.decode("", "")
                + appName
                + StringDecoder.decode("", "")
        )
        builder.setPositiveButton(android.R.string.ok) { dialog, which -> onSettingsDialogResult(goSetting, splashActivity, dialog, which) }
        builder.setNegativeButton(android.R.string.cancel) { dialog, which -> onCancelClicked(dialog, which) }
        builder.setCancelable(false)
        builder.show()
    }

    /**
     * Handles the positive result from the settings dialog prompt.
     *
     * This method is invoked to handle the action triggered when the user selects
     * the positive button in the settings dialog.
     *
     * @param goSetting Indicates whether the user has opted to open the app settings
     * page (true) or is trying to check and request permissions (false).
     * @param splashActivity The instance of the `SplashActivity` associated with this call.
     * @param dialog The `DialogInterface` represents the dialog triggered the event.
     * @param which The button index related to the dialog event.
     */
    fun onSettingsDialogResult(
        goSetting: Boolean,
        splashActivity: SplashActivity,
        dialog: DialogInterface,
        which: Int
    ) {
        if (goSetting) { // if go to settings
            startLaunchActivity(splashActivity)
            killProcessDelayed()
        } else {
            splashActivity.requestPermissions()
        }
    }

    /**
     * Terminates the current process after a delay.
     *
     * This method schedules a task to kill the process using
     * [android.os.Process.killProcess] with the current process ID (`android.os.Process.myPid()`)
     * after a 300 ms delay.
     *
     * Any exception raised while scheduling the task is caught and logged.
     */
    fun killProcessDelayed() {
        try {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({ killProcess() }, 300)
        } catch (e: Exception) {
            Logger.error(TAG, e.message)
        }
    }

    /**
     * Handles the cancel action for a dialog and triggers a delayed process kill.
     *
     * This method is executed when the user clicks the "Cancel" button in a dialog.
     * It terminates the application process after a short delay.
     *
     * @param dialog The [DialogInterface] instance of the dialog where the cancel action was triggered.
     * @param which  The ID of the button that was pressed (e.g., [DialogInterface.BUTTON_NEGATIVE]).
     */
    fun onCancelClicked(dialog: DialogInterface, which: Int) {
        killProcessDelayed()
    }

    /**
     * Terminates the current process.
     *
     * This method exits the application by terminating the current process using the `killProcess` method.
     * Any errors encountered during this operation are handled and logged for debugging purposes.
     */
    fun killProcess() {
        try {
            Process.killProcess(Process.myPid())
        } catch (e: Exception) {
            Logger.error(TAG, e.message)
        }
    }

    /**
     * Starts the activity for the intent action held in the decoded string.
     *
     * It should be called from a valid `Activity` context.
     *
     * @param activity The calling activity instance.
     */
    fun startLaunchActivity(activity: Activity) {
        val intent = Intent(StringDecoder.decode("", ""))
        activity.startActivity(intent)
    }

}
