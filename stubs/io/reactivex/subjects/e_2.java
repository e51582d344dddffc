// Stands in for io.reactivex.subjects.BehaviorSubject (RxJava 2) under its shortened name: hands its last value to late subscribers.
package io.reactivex.subjects;

public final class e_2<T> extends i_2<T> {
    public e_2(BehaviorSubject<T> subject) {
        super(subject);
    }

    // create
    public static <T> e_2<T> o8() {
        return new e_2<>(BehaviorSubject.<T>create());
    }

    // toSerialized
    public i_2<T> m8() {
        return new i_2<>(subject.toSerialized());
    }
}
