/*
 * RxJava error consumer that swallows each Throwable passed to it, with no side effects.
 */
package app.home;
import io.reactivex.functions.Consumer;

public final class SilentErrorConsumer implements Consumer<Throwable> {
    @Override
    public final void accept(Throwable throwable) {
    }
}
