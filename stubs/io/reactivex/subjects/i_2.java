// Stands in for io.reactivex.subjects.Subject (RxJava 2) under its shortened name: hands on to the real subject.
package io.reactivex.subjects;

import io.reactivex.b0_2;

public class i_2<T> extends b0_2<T> {
    final Subject<T> subject;

    public i_2(Subject<T> subject) {
        super(subject);
        this.subject = subject;
    }

    public void onNext(T value) {
        subject.onNext(value);
    }
}
