/*
 * Serves custom build info from two sources: a JsonConfig obtained from LocaleConfig for keyed
 * lookups, and a Store singleton that parses a bundled asset when first used and exposes its
 * sections and one resolved value. getCustomInfo passes the Store's resolved value to ChannelUtils
 * and returns a non-empty result from it, or else the resolved value itself. A fallback set on the
 * Store matters only when the Store's value is empty.
 */
package app.custom;

import android.text.TextUtils;

import app.codec.ChannelUtils;
import app.text.StringDecoder;
import app.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomInfoManager {
    public static final String CHANNEL_KEY = StringDecoder.decode("", "");
    public final JsonConfig config;

    public static class Holder {
        /**
         * Holder idiom: the JVM creates this instance once, on the first getInstance call, with
         * thread-safe class initialization.
         */
        public final static CustomInfoManager INSTANCE = new CustomInfoManager();
    }

    public static CustomInfoManager getInstance() {
        return Holder.INSTANCE;
    }

    public CustomInfoManager() {
        config = LocaleConfig.INSTANCE.getData();
    }

    public static Store getStore() {
        return Store.getInstance();
    }

    public static JSONObject getSectionObject(String key) {
        return getStore().getSection(key);
    }

    public String getCustomInfo() {
        String info = getStore().resolve();
        String channel = null;
        try {
            // Any exception from the channel lookup is swallowed, leaving channel null so the
            // stored info is returned.
            channel = ChannelUtils.getChannel(CHANNEL_KEY, info);
        } catch (Exception e) {

        }
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        return info;
    }

    public Object getRaw(String key) {
        // Returns null when the key is absent, since JSONObject.opt takes no default.
        return config.getSection().opt(key);
    }


    public void setFallback(String fallback) {
        getStore().fallback = fallback;
    }

    public String getString(String key) {
        // Unlike JsonConfig.getString, a missing key yields null rather than an empty string.
        return config.getStringOr(key, null);
    }


    public static class Store {
        /**
         * Declared before INSTANCE, so it is already assigned when the constructor's load() reads
         * it during static initialization.
         */
        public static final String FILE_NAME = StringDecoder.decode("", "");
        public static Store INSTANCE = new Store();

        public JSONObject json;
        /**
         * Field initializers run before the constructor body, so apply() uses this empty string as
         * its default; a fallback set later never rewrites value and only changes what resolve()
         * returns while value is empty.
         */
        public String fallback = "";
        public String value = "";

        public Store() {
            load();
        }

        public final void load() {
            String content = FileUtils.readAsset(FILE_NAME);
            // A missing or empty asset leaves json null and value empty.
            if (TextUtils.isEmpty(content)) {
                return;
            }
            JSONObject json = null;
            try {
                json = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // After a parse error json is still null here, and apply() returns without changing
            // anything.
            apply(json);
        }

        public final void apply(JSONObject obj) {
            if (obj == null) {
                return;
            }
            this.json = obj;

            value = obj.optString(StringDecoder.decode("", ""), fallback);
        }

        public JSONObject getSection(String key) {
            JSONObject ret = null;
            if (!TextUtils.isEmpty(key) && json != null) {
                ret = json.optJSONObject(key);
            }
            return ret;
        }

        /**
         * Example: value "" with fallback "x" returns "x"; value "y" returns "y" whatever the
         * fallback.
         */
        public String resolve() {
            if (TextUtils.isEmpty(value)) {
                return fallback;
            }
            return value;
        }

        public static Store getInstance() {
            return INSTANCE;
        }
    }
}
