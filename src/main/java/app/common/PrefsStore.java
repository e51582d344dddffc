/*
 * Wraps one Android SharedPreferences file behind typed getters and setters, with a lazily created
 * process-wide instance bound to ModuleRouter.PREFS_NAME. Every read goes straight to the wrapped
 * SharedPreferences. Every write opens a fresh Editor, makes one change and calls apply(), so the
 * change is visible in memory at once and reaches disk asynchronously.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import app.core.ModuleRouter;

import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences封装
 *
 */
public class PrefsStore {

    /**
     * Shared instance, set by the first getInstance call and null until then; objects built with
     * the constructors never replace it.
     */
    public static PrefsStore instance;

    public final SharedPreferences prefs;

    /**
     * Opens the named file in MODE_PRIVATE, so only the owning app can read it.
     */
    public PrefsStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public PrefsStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two racing threads from each creating one. The context passed on later
     * calls is ignored.
     */
    public static PrefsStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PrefsStore.class) {
                if (instance == null) {
                    instance = new PrefsStore(context, ModuleRouter.PREFS_NAME);
                }
            }
        }
        return instance;
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    /**
     * An absent key gives an empty string, not null.
     */
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        return prefs.getStringSet(key, defValues);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * Removes every key in the file, including keys not written through this class; like the
     * setters it uses apply(), so the disk write happens later.
     */
    public void clear() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    public void putBoolean(String key, boolean val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, val);
        editor.apply();
    }

    public void putInt(String key, int val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, val);
        editor.apply();
    }

    public void putLong(String key, long val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, val);
        editor.apply();
    }

    public void putString(String key, String val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, val);
        editor.apply();
    }

    /**
     * Same apply-based single-change write as the other setters, chained in one expression.
     */
    public void putStringSet(String key,  Set<String> val) {
        prefs.edit().putStringSet(key, val).apply();
    }

    public void remove(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }

}
