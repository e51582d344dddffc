/*
 * Tracks live activities and the most recently resumed one as Android calls these lifecycle
 * methods on a registered instance. onActivityCreated stores a weak reference in the static map
 * keyed by hash code and also adds the activity to ActivityStack. onActivityDestroyed removes it
 * from both. onActivityResumed replaces the current-activity reference. Any activity whose exact
 * class is listed in ignoredActivities is kept out of the map and the current reference. The map
 * and the current reference are static, so every tracker instance shares them.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import app.common.ActivityStack;
import app.util.Logger;

import app.text.StringDecoder;

/**
 * 监控Activity变动
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    public static final String tag = StringDecoder.decode("", "");

    /**
     * The weak references let a destroyed activity be garbage collected even if its entry remains.
     * Because the key is Activity.hashCode, an activity with an equal hash replaces the earlier
     * entry.
     */
    @SuppressLint("UseSparseArrays")
    public static HashMap<Integer, WeakReference<Activity>> activityRefs = new HashMap<>();
    /**
     * Holds the last resumed activity that is not ignored. Pause, stop and destroy never clear it.
     */
    @Nullable
    public static WeakReference<Activity> currentActivity;

    /**
     * isIgnored compares runtime classes with equals, so a subclass of a listed class is not
     * ignored. Entries affect only callbacks that arrive after they are added.
     */
    public ArrayList<Class<? extends Activity>> ignoredActivities;

    public ActivityTracker() {
        ignoredActivities = new ArrayList<>();
    }

    @Nullable
    public Activity getCurrentActivity() {
        // Returns null in two cases: nothing has been resumed yet, or the referenced activity has
        // already been collected.
        return currentActivity == null ? null : currentActivity.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.info(tag, StringDecoder.decode("", "") + activity);
        if (isIgnored(activity)) {
            return;
        }
        WeakReference<Activity> weakReference = new WeakReference<>(activity);
        activityRefs.put(activity.hashCode(), weakReference);
        ActivityStack.INSTANCE.addActivity(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.info(tag, StringDecoder.decode("", "") + activity);
        // This removal runs before the ignore check, so ignored activities reach ActivityStack
        // here too, although onActivityCreated never added them.
        ActivityStack.INSTANCE.removeActivity(activity);
        if (isIgnored(activity)) {
            return;
        }
        activityRefs.remove(activity.hashCode());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.info(tag, StringDecoder.decode("", "") + activity);
        isIgnored(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.info(tag, StringDecoder.decode("", "") + activity);
        if (isIgnored(activity)) {
            return;
        }
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.info(tag,StringDecoder.decode("", "") + activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.info(tag, StringDecoder.decode("", "") + activity);
        isIgnored(activity);
    }

    public final boolean isIgnored(Activity activity) {
        // Returns false for a null activity, so callers need no null check of their own.
        return null != activity && ignoredActivities.contains(activity.getClass());
    }
}
