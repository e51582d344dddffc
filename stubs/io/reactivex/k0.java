// Stands in for io.reactivex.Single (RxJava 2) under its shortened name: hands on to the real Single.
package io.reactivex;

public class k0<T> {
    final Single<T> single;

    public k0(Single<T> single) {
        this.single = single;
    }

    // create
    public static <T> k0<T> C(final o0<T> source) {
        return new k0<>(Single.<T>create(emitter -> source.a(new m0<>(emitter))));
    }

    // subscribeOn
    public final k0<T> e1(Scheduler scheduler) {
        return new k0<>(single.subscribeOn(scheduler));
    }

    // toObservable
    public final b0_2<T> x1() {
        return new b0_2<>(single.toObservable());
    }
}
