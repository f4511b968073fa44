package app.home;

import java.util.Objects;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

public final class DelayedLoader implements Consumer<int[]>, ObservableOnSubscribe<Boolean> {

    @Override
    public void subscribe(ObservableEmitter<Boolean> _source) throws InterruptedException {
        Objects.toString(Thread.currentThread());

        // Blocks the subscribing thread for 15 seconds, then passes TRUE to d() and calls b().
        Thread.sleep(15000);

        ObservableEmitter<Boolean> _emitter = _source;
        _emitter.onNext(Boolean.TRUE);
        _emitter.onComplete();
    }

    @Override
    public void accept(int[] _ids) {

    }
}
