/*
 * Tests what SplashActivity does with its permission results: go on to AppActivity, show an error
 * or a settings dialog, or end the process. The helpers feed results as onRequestPermissionsResult
 * would and then idle the main looper. They also set whether Android wants a rationale shown,
 * which decides between the two dialogs, and press dialog buttons.
 */
package app.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pu.teenpatti.cup.android.activity.SplashActivity;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashPermissionsTest {

    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    private SplashActivity splash;

    @Before
    public void setUp() {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // setup may already have started activities; clearing them makes getNextStartedActivity
        // return only what the results cause.
        shadowOf(splash).clearNextStartedActivities();
    }

    // PERMISSIONS holds a blank constant: the results are handed in for it
    private void result(int requestCode, int... grantResults) {
        splash.onRequestPermissionsResult(requestCode, new String[]{""}, grantResults);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void rationale(boolean show) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale("", show);
    }

    private AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Both dialogs show the app name as their message, which ties the dialog to the splash.
        assertEquals(splash.getString(com.snhi.buda.kwa.R.string.app_name),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Granted -> the game screen
    @Test
    public void grantedGoesOn() {
        result(0, GRANTED);
        assertEquals(AppActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    // Refused -> error dialog; OK asks again (held now, so it goes on), Cancel ends the process
    @Test
    public void refusedShowsErrorDialog() {
        rationale(true);
        result(0, DENIED);
        // Granting before OK means the repeated request finds the permission held and goes on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("");
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(AppActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        result(0, DENIED);
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        // Cancel does not kill at once; the kill happens within 300 ms of idling, so it is posted
        // with a delay.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    // Never ask again -> settings dialog; OK opens the settings screen and ends the process
    @Test
    public void neverAskShowsSettingsDialog() {
        rationale(false);
        result(0, DENIED);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(splash).getNextStartedActivity();
        // The settings intent has no component, so it is resolved by its action rather than aimed
        // at a class.
        assertNull(settings.getComponent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    // No results (request cut short) count as refused; another request's results are not the splash's
    @Test
    public void otherResults() {
        rationale(true);
        // An empty grant results array counts as a refusal, so the error dialog appears.
        result(0);
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);

        ShadowDialog.reset();
        // Results under request code 1 produce neither a dialog nor an activity, so the splash
        // ignores them.
        result(1, GRANTED);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
