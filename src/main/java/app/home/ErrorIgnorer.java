/*
 * RxJava error consumer that accepts any Throwable and does nothing with it.
 */
package app.home;
import io.reactivex.functions.Consumer;

public final class ErrorIgnorer implements Consumer<Throwable> {

    @Override
    public final void accept(Throwable throwable) {
    }
}
