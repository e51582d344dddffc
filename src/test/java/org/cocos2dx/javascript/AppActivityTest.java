/*
 * Robolectric checks of the game activity. Creating it sets keep-screen-on, records the
 * application in AppContext and shows the no-network toast, since Robolectric reports no connected
 * network. The activity's results are forwarded to FileChooser, so a gallery request started on it
 * completes its subscriber. Each test builds its own AppActivity.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.snhi.buda.kwa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.util.AppContext;
import app.webview.FileChooser;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    // The game screen starts up, keeps the screen on and tells when there is no network
    @Test
    public void startsGameScreen() {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The keep-screen-on bit is masked out of the window flags; any nonzero result means it is
        // set.
        assertNotEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(RuntimeEnvironment.getApplication(), AppContext.getApplication());
        // Robolectric has no connected network
        assertEquals(game.getString(R.string.no_network_toast), ShadowToast.getTextOfLatestToast());
    }

    // The screen's activity results reach the plugins: the gallery's answer comes back to the chooser's caller
    // (a cancel: reading an OK answer needs the WebView provider, which Robolectric lacks)
    @Test
    public void activityResultsGoToPlugins() {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // a gallery app for the chooser's (blank-constant) intent
        Intent pick = new Intent("").setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "");
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery.app";
        gallery.activityInfo.name = "gallery.app.Pick";
        // Without a resolver for this intent, Robolectric's package manager finds no gallery and
        // the chooser has nothing to start.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(pick, gallery);

        List<List<Uri>> picked = new ArrayList<>();
        // false selects the gallery rather than the camera; each result list is appended to
        // picked, and errors are only printed.
        FileChooser.INSTANCE.requestFiles(game, false).subscribe(picked::add, Throwable::printStackTrace);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // The request code is how FileChooser recognises the answer when it comes back through the
        // activity.
        assertEquals(FileChooser.GALLERY_REQUEST_CODE, started.requestCode);

        // The cancel passes through the activity's result handling to the chooser, which emits one
        // empty list rather than an error.
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, picked.size());
        assertTrue(picked.get(0).isEmpty());
    }
}
