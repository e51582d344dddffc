/*
 * Registers a local broadcast receiver for the blank action and calls
 * WebJsbBridge.callNativeMethod as a web page would. It then checks that exactly one broadcast
 * arrives, carrying the call's JSON payload as a blank-named extra.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.LocalBroadcastHelper;

@RunWith(RobolectricTestRunner.class)
public class WebJsbBridgeTest {

    /** A page's call reaches its handler; the names are blank, so the first handler (notify) takes it. */
    @Test
    public void pageCallReachesHandler() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Intent> got = new ArrayList<>();
        LocalBroadcastHelper.register(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(""));

        // The second argument, "7", plays no part in the assertions below.
        new WebJsbBridge(new WebView(activity), activity).callNativeMethod("", "7", "{\"msg\":1}");
        // Runs work queued on the main looper, so the receiver has been called before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, got.size());
        assertEquals("{\"msg\":1}", got.get(0).getStringExtra(""));
    }
}
