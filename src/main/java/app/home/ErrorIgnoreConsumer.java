/*
 * Supplies an RxJava consumer that takes a Throwable and does nothing with it.
 */
package app.home;

import io.reactivex.functions.Consumer;

/** 忽略错误的简易实现 */
public final class ErrorIgnoreConsumer implements Consumer {
    @Override
    public final void accept(Object t) {
        Throwable error = (Throwable) t;
    }
}
