// Stands in for io.reactivex.internal.functions.Functions (RxJava 2) under its shortened name.
package io.reactivex.internal.functions;

import io.reactivex.functions.Consumer;

public final class a_2 {
    // emptyConsumer
    public static <T> Consumer<T> h() {
        return Functions.emptyConsumer();
    }
}
