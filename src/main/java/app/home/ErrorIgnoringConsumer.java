/*
 * Accepts any value and discards it without acting on it.
 */
package app.home;
import io.reactivex.functions.Consumer;

public final class ErrorIgnoringConsumer implements Consumer {

    @Override
    public final void accept(Object value) {
        // NOTE: ignore exception
    }
}
