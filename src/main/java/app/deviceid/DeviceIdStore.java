/*
 * Keeps one process-wide device id and facts about where the app is installed. initFromPrefs loads
 * the id from PrefsStore, or creates and saves a random UUID, then sets currentId and pushes the
 * id into idSubject. observeId answers from currentId when it is set and otherwise waits on the
 * subject. checkInstallPath records the APK and data directories and derives suspicious from the
 * data directory's path.
 */
package app.deviceid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import app.common.PrefsStore;
import app.text.StringDecoder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Keeps the device id and where the app is installed. */
public class DeviceIdStore {

    /**
     * The holder class loads on the first getInstance call, so JVM class initialization creates
     * the single instance lazily and only once.
     */
    public static class InstanceHolder {
        public static final DeviceIdStore instance = new DeviceIdStore();
    }

    public static DeviceIdStore getInstance() {
        return InstanceHolder.instance;
    }

    public static final String KEY_ID = StringDecoder.decode("", "");

    public final Map<String, String> pathInfo = new HashMap<>();
    /**
     * A BehaviorSubject hands its latest id to each new subscriber, and toSerialized lets onNext
     * come from any thread.
     */
    public final Subject<String> idSubject = BehaviorSubject.<String>create().toSerialized();
    public volatile String currentId;
    public volatile boolean suspicious;

    public void initFromPrefs(Context context) {
        PrefsStore prefs = PrefsStore.getInstance(context);
        String id = prefs.getString(KEY_ID, null);
        // A missing or empty id is replaced and saved, so later starts reuse the same UUID.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            prefs.putString(KEY_ID, id);
        }
        currentId = id;
        idSubject.onNext(id);
    }

    // The app's data directory is named after its package; inside another app the path first
    // passes through that app's own directory (another package name). APK paths are named freely.
    public void checkInstallPath(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        pathInfo.put(StringDecoder.decode("", ""), info.sourceDir);
        pathInfo.put(StringDecoder.decode("", ""), info.dataDir);
        suspicious = !belongsTo(info.dataDir, context.getPackageName());
    }

    private static boolean belongsTo(String path, String packageName) {
        // Example with package a.b: in /data/user/0/a.b the match is at 12 and no dot comes before
        // it, so the path belongs. In /data/data/x.y/a.b the dot in x.y precedes the match, so it
        // does not. A null path gives false.
        int at = path == null ? -1 : path.indexOf(File.separator + packageName);
        return at >= 0 && path.lastIndexOf('.', at) < 0;
    }

    public Map<String, String> getPathInfo() {
        return pathInfo;
    }

    public String getCurrentId() {
        return currentId;
    }

    public boolean isSuspicious() {
        return suspicious;
    }

    // Emits the id once it is known, then ends
    public Observable<String> observeId() {
        if (currentId != null) {
            return Observable.just(currentId);
        }
        // Single passes on only the first id from the subject. Until initFromPrefs publishes one,
        // the subscriber waits.
        return Single.<String>create(this::emitId).toObservable();
    }

    private void emitId(SingleEmitter<String> emitter) {
        idSubject.subscribe(id -> {
            if (!emitter.isDisposed()) {
                emitter.onSuccess(id);
            }
        }, error -> {
        });
    }
}
