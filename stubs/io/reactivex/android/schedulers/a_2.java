// Stands in for io.reactivex.android.schedulers.AndroidSchedulers (RxAndroid) under its shortened name.
package io.reactivex.android.schedulers;

import io.reactivex.Scheduler;

public final class a_2 {
    // mainThread
    public static Scheduler c() {
        return AndroidSchedulers.mainThread();
    }
}
