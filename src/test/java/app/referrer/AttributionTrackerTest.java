/*
 * Tests AttributionTracker.load under Robolectric, where the install referrer service is missing
 * and Adjust never attributes. The shared PrefsStore instance is cleared before and after, so the
 * test works on this app's prefs. Virtual time on the main looper advances in two 2 s steps: the
 * first is before the 3 s attribution timeout, the second is past it.
 */
package app.referrer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.common.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class AttributionTrackerTest {

    // Install referrer and Adjust are both asked; once both have finished the result is kept in prefs
    @Test
    public void loadKeepsAttribution() {
        Application app = RuntimeEnvironment.getApplication();
        PrefsStore.instance = null; // this test's app prefs, not an earlier test's
        PrefsStore prefs = PrefsStore.getInstance(app);
        prefs.clear(); // nothing kept yet (app start already put the device id under the same blank key)

        AttributionTracker.INSTANCE.load(app);
        // the referrer service is missing under Robolectric and answers at once: its status is kept.
        // Adjust never attributes, so the attribution side ends on its 3 s timeout
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // At 2 s only the referrer side has finished, and its status is stored as an empty string
        // under the blank key.
        assertEquals("", prefs.getAll().get(""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertFalse(AdjustTracker.INSTANCE.isAttributionReady());
        // With no attribution, both the parameters and the referrer string are empty.
        assertEquals(0, AttributionTracker.INSTANCE.getParams().length());
        // every key is a blank constant: the last write, the "sent" flag, is what the prefs keep
        assertEquals(true, prefs.getAll().get(""));
        assertEquals("", AttributionTracker.INSTANCE.getReferrer());
    }

    // later tests get their own app's prefs, not these (the blank key now holds a boolean)
    @After
    public void tearDown() {
        PrefsStore.instance = null;
    }
}
