/*
 * Wraps a JSON object read from an asset and answers typed lookups from one section of it, chosen
 * by a key. parse reads the asset, Base64-decodes it unless it contains a string from
 * StringDecoder, and returns null on any failure. The section is resolved lazily and cached;
 * setRoot clears that cache and calls the onChanged hook for subclasses.
 */
package app.custom;

import android.text.TextUtils;

import app.text.StringDecoder;
import app.util.Base64Utils;
import app.util.FileUtils;

import org.json.JSONObject;

public class JsonConfig {
    public JSONObject root;
    public JSONObject section;
    public String key;

    public JsonConfig(JSONObject root, String key) {
        this.key = key;
        // A null root skips setRoot, so onChanged is not called; overrides of onChanged run during
        // construction, before a subclass's own fields are initialized.
        if (root != null) {
            setRoot(root);
        }
    }

    public static JSONObject parse(String fileName) {
        String content = FileUtils.readAsset(fileName);
        if (!TextUtils.isEmpty(content) && !content.contains(StringDecoder.decode("", ""))) {
            content = Base64Utils.decodeToString(content, StringDecoder.decode("", ""));
        }
        JSONObject json = null;
        try {
            // Any failure, including null content from a missing asset or the empty string left by
            // failed decoding, is caught below and yields null.
            json = new JSONObject(content);
        } catch (Throwable t) {
            // ignore
        }
        return json;
    }

    public final void setRoot(JSONObject root) {
        this.root = root;
        this.section = null;
        onChanged();
    }

    /**
     * Never returns null: an empty key selects the whole root, and a missing or non-object section
     * becomes a fresh empty object that stays cached until the next setRoot.
     */
    public JSONObject getSection() {
        if (section != null) {
            return section;
        }
        if (root != null) {
            if (TextUtils.isEmpty(key)) {
                this.section = root;
            } else {
                this.section = root.optJSONObject(key);
            }
        }
        if (section == null) {
            section = new JSONObject();
        }
        return section;
    }

    public static JsonConfig create(String fileName, String key) {
        JSONObject json = parse(fileName);
        return new JsonConfig(json, key);
    }

    public String getKey() {
        return key;
    }

    public void onChanged() {
        // Override me
    }

    public boolean getBoolean(String key) {
        return getBooleanOr(key, false);
    }

    /**
     * The key parameter shadows the field of the same name; it names an entry inside the section,
     * and the default is returned when that entry is absent.
     */
    public boolean getBooleanOr(String key, boolean def) {
        return getSection().optBoolean(key, def);
    }

    public int getInt(String key) {
        return getIntOr(key, 0);
    }

    public int getIntOr(String key, int def) {
        return getSection().optInt(key, def);
    }


    public long getLong(String key) {
        return getLongOr(key, 0L);
    }

    public long getLongOr(String key, long def) {
        return getSection().optLong(key, def);
    }

    public String getString(String key) {
        return getStringOr(key, "");
    }

    public String getStringOr(String key, String def) {
        return getSection().optString(key, def);
    }
}
