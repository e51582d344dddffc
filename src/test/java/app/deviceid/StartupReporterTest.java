/*
 * Tests DeviceIdStore and the StartupReporter report built from it. loadInfo answers
 * asynchronously, so the first test polls for up to about 5 seconds (100 rounds of 50 ms). In each
 * round, sleeping lets background work finish and idling the main looper delivers what it posted.
 */
package app.deviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupReporterTest {

    // The startup report waits for the safety check and the device id, then answers the caller
    @Test
    public void loadInfoAnswers() throws Exception {
        List<JSONObject> reports = new ArrayList<>();
        StartupReporter.INSTANCE.loadInfo(RuntimeEnvironment.getApplication(), reports::add);
        for (int i = 0; i < 100 && reports.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one report; later idles add no second answer.
        assertEquals(1, reports.size());
        // keys are blank constants: the last value put under each level is what is left, the device id
        String id = DeviceIdStore.getInstance().getCurrentId();
        assertFalse(id.isEmpty());
        assertEquals(id, reports.get(0).getJSONObject("").getString(""));
    }

    // The install is suspicious when its data directory lies inside another app's (the app run by another app)
    @Test
    public void suspiciousInstall() {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh store rather than the shared instance, so the shared one's state is left as it
        // was.
        DeviceIdStore store = new DeviceIdStore();
        store.checkInstallPath(app);
        // The app's own data directory is not nested inside another app's, so the install is not
        // flagged.
        assertFalse(store.isSuspicious());

        Context hosted = new ContextWrapper(app) {
            @Override
            public ApplicationInfo getApplicationInfo() {
                ApplicationInfo info = new ApplicationInfo(app.getApplicationInfo());
                // A data directory nested under another package's directory that still ends with
                // this app's package name.
                info.dataDir = "/data/user/0/other.host/virtual/data/user/0/" + app.getPackageName();
                return info;
            }
        };
        store.checkInstallPath(hosted);
        assertTrue(store.isSuspicious());
    }
}
