// Stands in for io.reactivex.disposables.Disposable (RxJava 2) under its shortened name: holds the real one.
package io.reactivex.disposables;

public final class c_2 {
    public final Disposable disposable;

    public c_2(Disposable disposable) {
        this.disposable = disposable;
    }
}
