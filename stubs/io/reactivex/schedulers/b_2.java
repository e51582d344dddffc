// Stands in for io.reactivex.schedulers.Schedulers (RxJava 2) under its shortened name.
package io.reactivex.schedulers;

import io.reactivex.Scheduler;

public final class b_2 {
    // io
    public static Scheduler d() {
        return Schedulers.io();
    }
}
