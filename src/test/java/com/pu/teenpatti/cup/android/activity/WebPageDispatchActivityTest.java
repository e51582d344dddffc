/*
 * Robolectric checks of link routing at the app's entry screens. startedBy launches the given
 * activity with a VIEW intent for a URI, requires it to finish, and returns the one intent it
 * started. The launcher screen passes an ordinary link on to the game screen. The dispatch screen
 * sends links of its routers' scheme to the in-app browser and all others out of the app.
 */
package com.pu.teenpatti.cup.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebPageDispatchActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent startedBy(Class<? extends Activity> type, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(app, type);
        // setup runs the whole create path, where both screens decide on and start their next
        // activity at once.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Both screens only route, so each must finish after starting the next one.
        assertTrue(activity.isFinishing());
        return next;
    }

    // A link given to the launcher screen is offered to the link routers; their blank
    // schemes and paths route nothing, so it goes on to the game screen.
    @Test
    public void splashLinkGoesOnToGameScreen() {
        Intent next = startedBy(SplashActivity.class, "https://example.com/page?a=1");
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
    }

    // The dispatch screen opens a link of the routers' (blank) scheme in the in-app browser.
    @Test
    public void dispatchOpensInAppBrowser() {
        Intent next = startedBy(WebPageDispatchActivity.class, "://example.com?a=1");
        assertEquals(WebBrowserActivity.class.getName(), next.getComponent().getClassName());
    }

    // Any other link leaves the app through a browsable view intent.
    @Test
    public void otherLinkOpensExternally() {
        Intent next = startedBy(WebPageDispatchActivity.class, "https://example.com/page");
        // The link is passed on unchanged as the intent's data.
        assertEquals(Uri.parse("https://example.com/page"), next.getData());
        assertTrue(next.hasCategory(Intent.CATEGORY_BROWSABLE));
        // With no component and the browsable category, the system chooses which app views the
        // link.
        assertNull(next.getComponent());
    }
}
