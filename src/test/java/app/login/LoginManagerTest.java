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

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    @Test
    public void loginResultBranches() {
        List<JSONObject> results = new ArrayList<>();
        LoginManager.callback = results::add;

        // page data came back: every extra goes into the result (keys are blank constants here)
        LoginEntry.INSTANCE.onActivityResult(LoginManager.REQUEST_CODE_LOGIN, Activity.RESULT_OK,
                new Intent().putExtra("", "https://login.example/ok"));
        // OK without page data, and a cancel: failure results carrying the result code
        LoginEntry.INSTANCE.onActivityResult(LoginManager.REQUEST_CODE_LOGIN, Activity.RESULT_OK, new Intent());
        LoginEntry.INSTANCE.onActivityResult(LoginManager.REQUEST_CODE_LOGIN, Activity.RESULT_CANCELED, null);
        // another request's result is not the login's
        LoginEntry.INSTANCE.onActivityResult(LoginManager.REQUEST_CODE_LOGIN + 1, Activity.RESULT_OK, null);

        assertEquals(3, results.size());
        assertEquals("https://login.example/ok", results.get(0).optString(""));
        assertEquals("-1", results.get(1).optString(""));
        assertEquals("0", results.get(2).optString(""));
    }
}
