/*
 * RxJava error consumer that reads the throwable's message and otherwise lets the error go.
 */
package app.home;
import io.reactivex.functions.Consumer;

public final class ErrorMessageLogger implements Consumer<Throwable> {

    @Override
    public final void accept(Throwable throwable) {
        throwable.getMessage();
    }
}
