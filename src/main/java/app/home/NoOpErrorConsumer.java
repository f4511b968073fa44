/*
 * RxJava error consumer whose accept discards every Throwable it receives.
 */
package app.home;
import io.reactivex.functions.Consumer;

public final class NoOpErrorConsumer implements Consumer<Throwable> {
    @Override
    public final void accept(Throwable throwable) {
    }
}
