// Stands in for io.reactivex.SingleEmitter (RxJava 2) under its shortened name: hands on to the real emitter.
package io.reactivex;

public final class m0<T> {
    final SingleEmitter<T> emitter;

    public m0(SingleEmitter<T> emitter) {
        this.emitter = emitter;
    }

    // isDisposed
    public boolean d() {
        return emitter.isDisposed();
    }

    // onSuccess
    public void e(T value) {
        emitter.onSuccess(value);
    }
}
