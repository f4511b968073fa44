package app.home;

/**
 * Accepts any value, null included, and does nothing with it.
 */
public final class ErrorIgnoringConsumer implements t6.c_2 {

    @Override
    public final void accept(Object o) {
        // NOTE: ignore exception
    }
}
