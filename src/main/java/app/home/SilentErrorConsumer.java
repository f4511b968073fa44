package app.home;

/**
 * Swallows every error, so a failed stream leaves no trace here.
 */
public final class SilentErrorConsumer implements t6.c_2<Throwable> {
    @Override
    public final void accept(Throwable throwable) {
    }
}
