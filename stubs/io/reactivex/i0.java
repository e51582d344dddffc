// Stands in for io.reactivex.Observer (RxJava 2) under its shortened name.
package io.reactivex;

import io.reactivex.disposables.c_2;

public interface i0<T> {
    // onSubscribe
    void a(c_2 d);

    void onNext(T t);

    void onError(Throwable e);

    void onComplete();
}
