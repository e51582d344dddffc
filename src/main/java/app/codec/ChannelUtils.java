/*
 * Resolves channel values for the installed APK by combining two stores: a JSON block kept in the
 * APK's signing data and values encoded in zip entry names. Reads prefer the JSON block, while
 * writes go only to the JSON block of the given file.
 */
package app.codec;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import app.text.StringDecoder;
import app.util.AppContext;

import java.io.File;

public class ChannelUtils {
    public static final String metaPrefix = StringDecoder.decode(
            "",
            ""
    );
    public static final String metaSuffix = StringDecoder.decode(
            "",
            ""
    );
    public static final String channelKey = StringDecoder.decode(
            "",
            ""
    );

    /**
     * Both stores are created when Holder is first used by a method here, and the APK store reads
     * the zip at that moment.
     */
    public static class Holder {
        public static JsonFileStore fileStore = new JsonFileStore();
        public static ApkChannelStore apkStore = new ApkChannelStore();
    }

    public static EditableStore loadStore(File apkFile) {
        return new JsonFileStore(apkFile).load();
    }

    public static String readChannel(Context context, String key, String defVal) {
        String value = Holder.fileStore.load()
                .getString(key, null);
        // An absent or empty JSON value falls through to the zip-entry store, which alone applies
        // defVal.
        if (TextUtils.isEmpty(value)) {
            value = getApkStore().getString(key, defVal);
        }
        return value;
    }

    public static Store<Store> getApkStore() {
        return Holder.apkStore;
    }

    public static File getApkFile() {
        // The value stays null if getting the application info throws, so every failure returns
        // null.
        File apk = null;
        try {
            ApplicationInfo appInfo = AppContext.getAppContext()
                    .getApplicationInfo();
            if (appInfo == null) return null;
            apk = new File(appInfo.sourceDir);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return apk;
    }

    public static void writeEntry(File apkFile, String key, String value) {
        // Each write loads a fresh store for the file, so the existing JSON is kept and only this
        // key changes before the whole block is rewritten.
        loadStore(apkFile).putString(key, value)
                .save();
    }

    public static String getChannel(String key, String defVal) {
        return readChannel(AppContext.getAppContext(), key, defVal);
    }

    public static String getCachedChannel() {
        // This reads only the JSON block and returns an empty string when the key is absent.
        return Holder.fileStore.load()
                .getString(channelKey, "");
    }

    public static void writeChannel(File apkFile, String newVal) {
        writeEntry(apkFile, channelKey, newVal);
    }

}
