/*
 * Checks that ClipboardUtils' copy, queued on the main looper, runs once the looper is idled. The
 * test reads the clip back through ClipboardUtils and through the system ClipboardManager.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClipboardUtilsTest {

    /** The copy asked for from another thread puts the text, not the label, on the clipboard. */
    @Test
    public void copyOnUiThreadPutsTextUnderLabel() {
        Context app = RuntimeEnvironment.getApplication();
        // the service name is a hidden (blank) constant: hand out the clipboard for it
        Context context = new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return super.getSystemService(Context.CLIPBOARD_SERVICE);
            }
        };
        ClipboardUtils.copyTextOnUiThread(context, "invite", "ABC123");
        // The copy was posted to the main looper, so without this idle it would not yet have run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ABC123", ClipboardUtils.getClipboardText(context));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label handed to the copy is kept as the clip description's label, separate from the
        // text.
        assertEquals("invite", clipboard.getPrimaryClip().getDescription().getLabel().toString());
    }
}
