/*
 * Callback that takes a JSONObject result, plus five integer state codes from 0 to 4.
 */
package app.login;

import org.json.JSONObject;

public interface JsonCallback {
    void onJsonResult(JSONObject result);

    int STATE_IDLE=0;
    int STATE_LOADING=1;
    int STATE_SUCCESS=2;
    int STATE_FAILED=3;
    int STATE_CANCELLED=4;
}
