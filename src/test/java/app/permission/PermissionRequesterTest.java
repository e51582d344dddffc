/*
 * Tests PermissionRequester with a headless fragment added to a FragmentActivity. The first
 * request for the camera permission goes through the fragment. The test reads the request
 * Robolectric recorded, feeds a denial back through onRequestPermissionsResult, and idles so the
 * answer is delivered. Once the permission is granted, a second request answers without asking.
 */
package app.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {

    // Not held yet: the user is asked through the fragment and the answer is what comes out;
    // held: the answer is yes without asking
    @Test
    public void asksOnlyWhenNotHeld() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment at once, so it is in the activity before the request
        // asks through it.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
        String camera = Manifest.permission.CAMERA;

        List<Boolean> answers = new ArrayList<>();
        new PermissionRequester(fragment).request(camera).subscribe(answers::add, Throwable::printStackTrace);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(camera, asked.requestedPermissions[0]);
        // The denial goes back with the recorded request code, so it reaches the pending request.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false), answers);

        shadowOf(activity.getApplication()).grantPermissions(camera);
        new PermissionRequester(fragment).request(camera).subscribe(answers::add, Throwable::printStackTrace);
        // The held permission answers true synchronously, without the looper being idled.
        assertEquals(List.of(false, true), answers);
        // The last recorded request is still the first one, so no second request was made.
        assertEquals(asked, shadowOf(activity).getLastRequestedPermission());
    }
}
