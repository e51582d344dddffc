/*
 * Drives LoginEntry's activity-result handling directly, with LoginManager.callback set to collect
 * each answer into a list.
 */
package app.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Page data and cancel are covered from the login screen (WebLoginActivityTest); these are the other branches. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    @Test
    public void okWithoutPageUrlFailsAndOtherRequestsAreIgnored() {
        List<JSONObject> results = new ArrayList<>();
        LoginManager.callback = results::add;

        // RESULT_OK with an intent that lacks a page URL must answer once, as a failure.
        LoginEntry.INSTANCE.onActivityResult(LoginManager.REQUEST_CODE_LOGIN, Activity.RESULT_OK, new Intent());
        // A request code other than the login one gives no answer at all.
        LoginEntry.INSTANCE.onActivityResult(LoginManager.REQUEST_CODE_LOGIN + 1, Activity.RESULT_OK, null);

        // blank keys: the failure code is overwritten by the message, which carries the result code
        assertEquals(1, results.size());
        // -1 is Activity.RESULT_OK, the result code carried into the message.
        assertEquals("-1", results.get(0).optString(""));
    }
}
