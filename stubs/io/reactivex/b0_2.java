// Stands in for io.reactivex.Observable (RxJava 2) under its shortened name: hands on to the real Observable.
package io.reactivex;

import io.reactivex.disposables.c_2;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class b0_2<T> {
    final Observable<T> observable;

    public b0_2(Observable<T> observable) {
        this.observable = observable;
    }

    // just
    public static <T> b0_2<T> m3(T item) {
        return new b0_2<>(Observable.just(item));
    }

    // merge
    public static <T> b0_2<T> E3(b0_2<? extends T> first, b0_2<? extends T> second) {
        return new b0_2<>(Observable.<T>merge(first.observable, second.observable));
    }

    // merge
    public static <T> b0_2<T> H3(Iterable<? extends b0_2<? extends T>> sources) {
        List<Observable<? extends T>> list = new ArrayList<>();
        for (b0_2<? extends T> source : sources) {
            list.add(source.observable);
        }
        return new b0_2<>(Observable.merge(list));
    }

    // map
    public final <R> b0_2<R> A3(Function<? super T, ? extends R> mapper) {
        return new b0_2<>(observable.map(mapper));
    }

    // timeout
    public final b0_2<T> F6(long timeout, TimeUnit unit) {
        return new b0_2<>(observable.timeout(timeout, unit));
    }

    // onErrorResumeNext
    public final b0_2<T> f4(b0_2<? extends T> next) {
        return new b0_2<>(observable.onErrorResumeNext(next.observable));
    }

    // switchIfEmpty
    public final b0_2<T> j4(b0_2<? extends T> other) {
        return new b0_2<>(observable.switchIfEmpty(other.observable));
    }

    // subscribeOn
    public final b0_2<T> J5(Scheduler scheduler) {
        return new b0_2<>(observable.subscribeOn(scheduler));
    }

    // observeOn
    public final b0_2<T> b4(Scheduler scheduler) {
        return new b0_2<>(observable.observeOn(scheduler));
    }

    // subscribe(onNext, onError)
    public final c_2 F5(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        return new c_2(observable.subscribe(onNext, onError));
    }

    // subscribe(onNext, onError, onComplete)
    public final c_2 G5(Consumer<? super T> onNext, Consumer<? super Throwable> onError, Action onComplete) {
        return new c_2(observable.subscribe(onNext, onError, onComplete));
    }

    // subscribe(Observer)
    public final void c(final i0<? super T> observer) {
        observable.subscribe(new Observer<T>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                observer.a(new c_2(d));
            }

            @Override
            public void onNext(T t) {
                observer.onNext(t);
            }

            @Override
            public void onError(Throwable e) {
                observer.onError(e);
            }

            @Override
            public void onComplete() {
                observer.onComplete();
            }
        });
    }
}
