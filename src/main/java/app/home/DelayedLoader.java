package app.home;

import java.util.Objects;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

public final class DelayedLoader implements Consumer<int[]>, ObservableOnSubscribe<Boolean> {

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) throws InterruptedException {
        Objects.toString(Thread.currentThread());

        // Blocks the subscribing thread for 15 seconds, then passes TRUE to onNext() and calls onComplete().
        Thread.sleep(15000);

        emitter.onNext(Boolean.TRUE);
        emitter.onComplete();
    }

    @Override
    public void accept(int[] ids) {

    }
}
