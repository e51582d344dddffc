// Stands in for io.reactivex.SingleOnSubscribe (RxJava 2): the lambda given to k0.C, receiving an m0.
package io.reactivex;

public interface o0<T> {
    void a(m0<T> emitter) throws Exception;
}
