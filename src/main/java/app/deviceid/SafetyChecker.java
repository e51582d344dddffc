package app.deviceid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import io.reactivex.b0_2;
import io.reactivex.k0;
import io.reactivex.m0;
import io.reactivex.subjects.e_2;
import io.reactivex.subjects.i_2;

import app.text.StringDecoder;
import app.util.Logger;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class SafetyChecker {

    public static class InstanceHolder {
        public static final SafetyChecker instance = new SafetyChecker();
    }

    public static SafetyChecker getInstance() {
        return InstanceHolder.instance;
    }

    public final AtomicBoolean suspicious = new AtomicBoolean(false);
    public final AtomicBoolean checked = new AtomicBoolean(false);
    public final AtomicBoolean checking = new AtomicBoolean(false);
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final i_2<Boolean> resultSubject = e_2.<Boolean>o8().m8();

    public SafetyChecker() {
        if (BuildChecker.isEmulator()) {
            suspicious.set(true);
        }
    }

    public void initialize(Context container) {
        Logger.info(
                StringDecoder.decode("", ""),
                DeviceInfoCollector.INSTANCE.deviceInfo().toString());

        if (!checked.get()) {
            startCheck();
        }
    }
    public void startCheck() {
        if (checking.get()) {
            return;
        }

        checkBuild();
        scheduleCheck();
    }

    public final void checkBuild() {
        if (BuildChecker.isEmulator()) {
            suspicious.set(true);
        }
    }

    public final void scheduleCheck() {
        checking.set(true);
        runOnWorker(this::checkRootAndFinish);
    }

    private void checkRootAndFinish() {
        if (RootPathChecker.hasRootFiles()) {
            suspicious.set(true);
        }
        finishCheck();
    }

    public final void finishCheck() {
        checking.set(false);
        checked.set(true);
        resultSubject.onNext(suspicious.get());
        Logger.info(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "") + suspicious.get());
    }

    private void subscribeResult(m0 m) throws Exception {
        resultSubject.F5(
                result -> emitResult(m, result),
                error -> emitFailure(m, error));
    }

    private void emitResult(m0 m, Boolean result) throws Exception {
        if (!m.d()) {
            m.e(isFlagged());
        }
    }

    private void emitFailure(m0 m, Throwable error) throws Exception {
        if (!m.d()) {
            m.e(isFlagged());
        }
    }
    public b0_2<Boolean> checkAsync() {
        if (isChecked()) {
            return b0_2.m3(isFlagged())
                    .J5(io.reactivex.schedulers.b_2.d())
                    .b4(io.reactivex.schedulers.b_2.d());
        }

        startCheck();
        // Emits once the running check publishes its result
        return k0.<Boolean>C(this::subscribeResult)
                .x1()
                .J5(io.reactivex.schedulers.b_2.d())
                .b4(io.reactivex.schedulers.b_2.d());
    }

    public boolean isChecked() {
        return checked.get();
    }

    public boolean isFlagged() {
        return suspicious.get();
    }
    public final void runOnWorker(Runnable task) {
        executor.execute(task);
    }

    public static class BuildChecker {
        // Build properties that point to an emulator
        public static boolean isEmulator() {
            String fp = Build.FINGERPRINT;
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
    public static class RootPathChecker {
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
            for (String path : rootPaths) {
                try {
                    if (new File(path).exists()) {
                        Logger.debug(
                                StringDecoder.decode("", ""),
                                StringDecoder.decode("", "") + path);
                        return true;
                    }
                } catch (Throwable ignored) {
                }
            }
            return false;
        }
    }
}
