/*
 * Tests ShareHelper's share to a chosen app from the game screen, AppActivity. installTarget
 * registers a fake package and an activity that answers the share intent in Robolectric's package
 * manager. share posts the request through shareOnUiThread and idles the main looper, and each
 * answer lands in results. A started share answers only when its activity result comes back, so
 * the tests feed results through the shadow activity.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import org.cocos2dx.javascript.AppActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
    private static final String PKG = "com.example.chat";
    /**
     * Collects every answer ShareHelper gives; in these tests an empty JSON object is the failure
     * answer.
     */
    private final List<JSONObject> results = new ArrayList<>();
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void setUp() {
        // the game screen, whose activity results go to the app's plugins
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    /** The target app is installed and answers the share intent (action and type are blank constants here). */
    private void installTarget() {
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = PKG;
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = PKG;
        shadowOf(activity.getPackageManager()).installPackage(pkg);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = PKG;
        info.activityInfo.name = PKG + ".Share";
        // The resolve entry matches only an intent with the same action, type and package that
        // ShareHelper builds.
        Intent share = new Intent("").setType("").setPackage(PKG);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(share, info);
    }

    private void share(Object message) {
        ShareHelper.INSTANCE.shareOnUiThread(activity, message, results::add);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shareToGivenAppAnswersThroughActivityResult() throws Exception {
        installTarget();
        // with blank keys the package, title and link are all read from the one blank key
        share(new JSONObject().put("", PKG));

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The share is started for a result with request code 256, so its answer waits for that
        // result.
        assertEquals(256, started.requestCode);
        assertEquals(PKG, started.intent.getPackage());
        // The package name is the only value, so the text extra holds it twice, joined by a
        // newline.
        assertEquals(PKG + "\n" + PKG, started.intent.getStringExtra(""));
        // No answer yet: it comes only once the activity result arrives.
        assertTrue(results.isEmpty());

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);

        assertEquals(1, results.size());
        // RESULT_OK gives one answer whose blank-key object holds true under the blank key.
        assertTrue(results.get(0).getJSONObject("").getBoolean(""));
    }

    @Test
    public void cancelledShareAnswersFailure() throws Exception {
        installTarget();
        share(new JSONObject().put("", PKG));

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);

        assertEquals(1, results.size());
        // A cancelled share still answers, with an empty object.
        assertEquals(0, results.get(0).length());
    }

    @Test
    public void refusedShares() throws Exception {
        // app not installed: a toast, nothing started, a failure answer
        int toasts = ShadowToast.shownToastCount();
        share(new JSONObject().put("", PKG));
        // The missing app is reported by exactly one toast.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(1, results.size());

        // nothing to share, not a JSON message, then a destroyed activity: failure answers
        share(new JSONObject());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        share("not json");
        // The screen is torn down before the last share, which must then refuse as well.
        controller.pause().stop().destroy();
        share(new JSONObject().put("", PKG));
        // Four refused shares give four answers, all empty, so each refusal answers exactly once.
        assertEquals(4, results.size());
        for (JSONObject result : results) {
            assertEquals(0, result.length());
        }
    }
}
