/*
 * Decides once per process whether the device looks like an emulator or carries root-related
 * files, and publishes that yes/no answer to callers. A single shared checker runs the
 * Build-property test synchronously, in the constructor and again in startCheck. The file scan
 * runs on a single-thread executor, and finishCheck then records the outcome in atomic flags and
 * pushes it into a replaying subject. checkAsync answers at once from the stored flag after a
 * finished check; otherwise it starts a check and returns a stream that emits when the subject
 * does. The suspicious flag only ever moves from false to true, since nothing here clears it.
 */
package app.deviceid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import app.text.StringDecoder;
import app.util.Logger;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class SafetyChecker {

    /**
     * Holder idiom: the JVM initializes this nested class on its first reference, so the singleton
     * is built lazily and exactly once under class-initialization locking.
     */
    public static class InstanceHolder {
        public static final SafetyChecker instance = new SafetyChecker();
    }

    public static SafetyChecker getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Sticky outcome, set by the emulator test or the root scan, read by isFlagged and published
     * in finishCheck.
     */
    public final AtomicBoolean suspicious = new AtomicBoolean(false);
    /**
     * Becomes true only in finishCheck, after the file scan has run; checkAsync uses it to skip
     * all work.
     */
    public final AtomicBoolean checked = new AtomicBoolean(false);
    /**
     * True from scheduleCheck until finishCheck, so startCheck returns early while a scan is
     * queued or running.
     */
    public final AtomicBoolean checking = new AtomicBoolean(false);
    /**
     * One worker thread means scans submitted here run one after another, never at the same time.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * A BehaviorSubject keeps the latest value and replays it to each new subscriber, so a
     * subscriber arriving after finishCheck still gets the result; toSerialized serializes onNext
     * calls that come from different threads.
     */
    public final Subject<Boolean> resultSubject = BehaviorSubject.<Boolean>create().toSerialized();

    /**
     * Because the emulator test runs here, isFlagged can already return true before any check,
     * while isChecked stays false until the scan ends.
     */
    public SafetyChecker() {
        if (BuildChecker.isEmulator()) {
            suspicious.set(true);
        }
    }

    public void initialize(Context context) {
        Logger.info(
                StringDecoder.decode("", ""),
                DeviceInfoCollector.INSTANCE.deviceInfo().toString());

        // Once a check has finished, later calls only log and never rescan.
        if (!checked.get()) {
            startCheck();
        }
    }
    /**
     * Shared entry point of initialize and checkAsync; the guard keeps a second call from queuing
     * another scan while one is still pending.
     */
    public void startCheck() {
        if (checking.get()) {
            return;
        }

        // The emulator test runs on the caller's thread; only the file scan is moved to the
        // worker.
        checkBuild();
        scheduleCheck();
    }

    public final void checkBuild() {
        if (BuildChecker.isEmulator()) {
            suspicious.set(true);
        }
    }

    public final void scheduleCheck() {
        // Set before the task is submitted, so a startCheck arriving between here and finishCheck
        // stops at the guard.
        checking.set(true);
        runOnWorker(this::checkRootAndFinish);
    }

    /**
     * Runs on the executor thread, keeping many File.exists disk lookups off the caller's thread.
     */
    private void checkRootAndFinish() {
        if (RootPathChecker.hasRootFiles()) {
            suspicious.set(true);
        }
        // Called whether or not a root file was found, so waiting subscribers receive a value
        // either way.
        finishCheck();
    }

    public final void finishCheck() {
        // Flags change before onNext, so a subscriber reacting to the emission and calling
        // isChecked already sees true.
        checking.set(false);
        checked.set(true);
        // Each completed check emits one more value; later subscribers get the most recent one
        // through replay.
        resultSubject.onNext(suspicious.get());
        Logger.info(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "") + suspicious.get());
    }

    /**
     * Bridges the subject into a Single: the first value the subject emits or replays completes
     * the emitter.
     */
    private void subscribeResult(SingleEmitter<Boolean> emitter) throws Exception {
        resultSubject.subscribe(
                result -> emitResult(emitter, result),
                error -> emitFailure(emitter, error));
    }

    private void emitResult(SingleEmitter<Boolean> emitter, Boolean result) throws Exception {
        if (!emitter.isDisposed()) {
            // Sends the flag as read at this moment rather than the value passed in; the disposed
            // check avoids signalling a consumer that has already gone.
            emitter.onSuccess(isFlagged());
        }
    }

    /**
     * An error from the subject is turned into a normal success carrying the current flag, so this
     * path never delivers onError to the Single.
     */
    private void emitFailure(SingleEmitter<Boolean> emitter, Throwable error) throws Exception {
        if (!emitter.isDisposed()) {
            emitter.onSuccess(isFlagged());
        }
    }
    /**
     * Returns a one-item Observable whose subscription and delivery both happen on the io
     * scheduler, so observers must switch threads before touching UI.
     */
    public Observable<Boolean> checkAsync() {
        // Fast path: after a finished check the stored flag is emitted directly, without using the
        // subject or the executor.
        if (isChecked()) {
            return Observable.just(isFlagged())
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io());
        }

        // Starts a scan if none is pending; if one already is, the Single below simply waits on
        // the subject. For example, on a first call checked is false, the scan is queued, and the
        // returned stream emits when finishCheck calls onNext.
        startCheck();
        // Emits once the running check publishes its result
        return Single.<Boolean>create(this::subscribeResult)
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

    public boolean isChecked() {
        return checked.get();
    }

    public boolean isFlagged() {
        return suspicious.get();
    }
    /**
     * All background work in this class goes through this one executor.
     */
    public final void runOnWorker(Runnable task) {
        executor.execute(task);
    }

    /**
     * Depends only on Build fields, so the constructor and checkBuild get the same answer on every
     * call.
     */
    public static class BuildChecker {
        // Build properties that point to an emulator
        public static boolean isEmulator() {
            String fp = Build.FINGERPRINT;
            // The fingerprint substring tests lower-case the fingerprint first, while the MODEL,
            // MANUFACTURER, BRAND and DEVICE tests are case-sensitive; BRAND and DEVICE count only
            // when both prefixes match; PRODUCT is the argument of equals, so a null PRODUCT gives
            // false.
            if (fp.startsWith(StringDecoder.decode("", ""))
                    || fp.toLowerCase().contains(StringDecoder.decode("", ""))
                    || fp.toLowerCase().contains(StringDecoder.decode("", ""))
                    || Build.MODEL.contains(StringDecoder.decode("", ""))
                    || Build.MODEL.contains(StringDecoder.decode("", ""))
                    || Build.MODEL.contains(StringDecoder.decode("", ""))
                    || Build.MANUFACTURER.contains(StringDecoder.decode("", ""))
                    || (Build.BRAND.startsWith(StringDecoder.decode("", "")) && Build.DEVICE.startsWith(StringDecoder.decode("", "")))
                    || StringDecoder.decode("", "").equals(Build.PRODUCT)) {
                return true;
            }
            return false;
        }
    }
    /**
     * The path array is built once, when this class is first used by hasRootFiles.
     */
    public static class RootPathChecker {
        /**
         * Silences Android lint's warning about hard-coded sdcard paths in this array.
         */
        @SuppressLint("SdCardPath")
        public static final String[] rootPaths = {
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
        };

        // True as soon as one of the known paths exists
        public static boolean hasRootFiles() {
            // Paths are tried in array order and the loop stops at the first hit, so the worst
            // case, with no path present, is one exists call per entry.
            for (String path : rootPaths) {
                // A Throwable from one path, such as a SecurityException from exists, is swallowed
                // and the loop moves on, so one unreadable location cannot end the scan or reach
                // the worker thread.
                try {
                    if (new File(path).exists()) {
                        // Logs the path that matched before reporting success.
                        Logger.debug(
                                StringDecoder.decode("", ""),
                                StringDecoder.decode("", "") + path);
                        return true;
                    }
                } catch (Throwable ignored) {
                }
            }
            // Reached only after every path was tried and each either did not exist or threw.
            return false;
        }
    }
}
