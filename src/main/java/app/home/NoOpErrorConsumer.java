package app.home;

/**
 * Ignores every throwable. Nothing is logged, rethrown or shown.
 */
public final class NoOpErrorConsumer implements t6.c_2<Throwable> {
    @Override
    public final void accept(Throwable throwable) {
    }
}
