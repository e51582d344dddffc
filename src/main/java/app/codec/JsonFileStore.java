/*
 * Keeps a JSON object of string values inside an APK's signing data and edits it in memory.
 * readContent and writeContent choose the storage by checking the V2 scheme first and a V1
 * signature second. load parses the stored text once, putString changes the object, and save
 * writes the whole object back. load must run before putString and save, because while json is
 * null both drop the data.
 */
package app.codec;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import app.comment.ApkCommentReader;
import app.comment.ApkCommentWriter;
import app.scheme.V2SchemeChecker;
import app.text.StringDecoder;

import com.leon.channel.common.V1SchemeUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonFileStore extends EditableStore {
    public final static String logTag = StringDecoder.decode(
            "",
            ""
    );
    public File file;
    public JSONObject json;

    public JsonFileStore() {
        // This may be null when the application info is unavailable, and then readContent and
        // writeContent do nothing.
        this.file = ChannelUtils.getApkFile();
    }

    public JsonFileStore(File file) {
        this.file = file;
    }

    public static String readContent(File apkFile) {
        if (apkFile == null) return null;
        Log.d(logTag, StringDecoder.decode(
                "",
                ""
        ));
        // A file that passes neither check yields null.
        if (V2SchemeChecker.check(apkFile)) {
            Log.d(logTag, StringDecoder.decode(
                    "",
                    ""
            ));
            return readV2Content(apkFile);
        } else if (V1SchemeUtil.containV1Signature(apkFile)) {
            Log.d(logTag, StringDecoder.decode(
                    "",
                    ""
            ));
            return readV1Content(apkFile);
        } else {
            return null;
        }
    }

    public static void writeContent(File apkFile, String content) {
        if (apkFile == null) return;
        Log.d(logTag, StringDecoder.decode(
                "",
                ""
        ));
        // With neither signature, the content is not written and no error is raised.
        if (V2SchemeChecker.check(apkFile)) {
            Log.d(logTag, StringDecoder.decode(
                    "",
                    ""
            ));
            writeV2Content(apkFile, content);
        } else if (V1SchemeUtil.containV1Signature(apkFile)) {
            Log.d(logTag, StringDecoder.decode(
                    "",
                    ""
            ));
            writeV1Content(apkFile, content);
        }
    }

    public static String readV1Content(File apkFile) {
        try {
            return V1SchemeUtil.readChannel(apkFile);
        } catch (Exception e) {
            return null;
        }
    }

    public static String readV2Content(File apkFile) {
        try {
            return ApkCommentReader.readComment(apkFile);
        } catch (Exception e) {
            return null;
        }
    }

    public static void writeV1Content(@NonNull File apkFile, String content) {
        // Existing content is removed first. A failure here is only printed, and the write still
        // proceeds.
        try {
            V1SchemeUtil.removeChannelByV1(apkFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Empty content means removal only, which is what save produces when json is null.
        if (TextUtils.isEmpty(content)) return;

        try {
            V1SchemeUtil.writeChannel(apkFile, content);
        } catch (Exception e) {
            // Write failures reach the caller as RuntimeException, unlike removal failures.
            throw new RuntimeException(e);
        }
    }

    public static void writeV2Content(@NonNull File apkFile, String content) {
        try {
            // Same order and error handling as writeV1Content: removal errors are printed, and
            // write errors are rethrown.
            ApkCommentWriter.removeComment(apkFile, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(content)) return;

        try {
            ApkCommentWriter.writeComment(apkFile, content, true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getString(String key, String defVal) {
        if (json == null) return defVal;
        // optString returns defVal when the key is absent.
        return json.optString(key, defVal);
    }

    @Override
    public EditableStore putString(String key, String value) {
        // Before load, json is null and the put is dropped without error.
        if (json != null) {
            try {
                json.put(key, value);
            } catch (JSONException ignored) {
            }
        }
        return this;
    }

    @Override
    public EditableStore save() {
        // With no loaded json, the empty string is written, which removes the stored block.
        String content = "";
        if (json != null) {
            content = json.toString();
        }
        writeContent(this.file, content);
        return this;
    }

    @Override
    public JsonFileStore load() {
        // Loads only once, so later calls keep in-memory edits instead of rereading the file.
        if (json != null) return this;
        String content = readContent(this.file);
        if (!TextUtils.isEmpty(content)) {
            try {
                this.json = new JSONObject(content);
            } catch (JSONException ignored) {
            }
        }

        // Missing or unparseable content leaves an empty object, so after load json is never null.
        if (this.json == null)
            this.json = new JSONObject();

        return this;
    }
}
