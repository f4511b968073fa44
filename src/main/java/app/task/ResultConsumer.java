/*
 * Adapts an RxJava Consumer to the page's Callback, turning any result into text with
 * String.valueOf, so a null result arrives as "null".
 */
package app.task;

import io.reactivex.functions.Consumer;

/** Hands a task's text result to the page's callback. */
public final class ResultConsumer<T> implements Consumer<T> {
    /** The page side of a task result. */
    public interface Callback {
        void onResult(String tips);
    }

    public final Callback callback;

    public ResultConsumer(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void accept(T result) {
        callback.onResult(String.valueOf(result));
    }
}
