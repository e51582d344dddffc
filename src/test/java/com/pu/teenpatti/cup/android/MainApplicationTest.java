/*
 * Robolectric check of app start-up from end to end. The manifest's Application subclass is
 * instantiated, and the launcher activity finishes after starting the game activity. Throughout,
 * ProcessInfo's tracker reports whichever activity was created last.
 */
package com.pu.teenpatti.cup.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pu.teenpatti.cup.android.activity.SplashActivity;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.ProcessInfo;
import app.startup.StartupManager;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    // The manifest's Application sets the app up, the launcher screen hands over to the game screen
    @Test
    public void launcherLeadsToGameScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class);
        // setup runs create through resume, and by then the splash screen has already started the
        // next screen and finished.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertTrue(splash.isFinishing());
        // the activity tracker registered by ProcessInfo.setupApplication follows the screens
        assertSame(splash, ProcessInfo.INSTANCE.getCurrentActivity());
        // no start source in the launcher intent
        assertEquals(-1, StartupManager.INSTANCE.getState());

        Intent next = shadowOf(splash).getNextStartedActivity();
        // Only the component class is compared, so the splash must start the game screen with an
        // explicit intent.
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        // Building the game screen from the splash's own intent shows the tracker moving on to the
        // newest activity.
        AppActivity game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
        assertSame(game, ProcessInfo.INSTANCE.getCurrentActivity());
    }
}
