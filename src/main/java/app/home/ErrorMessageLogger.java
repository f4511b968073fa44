package app.home;

public final class ErrorMessageLogger implements t6.c_2<Throwable> {

    @Override
    public final void accept(Throwable throwable) {
        // The message is read, but it is not stored or written anywhere.
        throwable.getMessage();
    }
}
