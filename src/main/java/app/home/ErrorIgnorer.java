package app.home;

/**
 * Discards every throwable. Nothing is logged or rethrown.
 */
public final class ErrorIgnorer implements t6.c_2<Throwable> {

    @Override
    public final void accept(Throwable throwable) {
    }
}
