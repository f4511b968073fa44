package app.home;

import java.util.Objects;

import q6.e_2;
import q6.f_2;
import t6.c_2;

public final class DelayedErrorHandler implements c_2<Throwable>, f_2<Boolean> {

    @Override
    public void subscribe(e_2<Boolean> _source) throws InterruptedException {
        Objects.toString(Thread.currentThread());

        // Blocks the subscribing thread for 15 seconds, then passes TRUE to d() and calls b().
        Thread.sleep(15000);

        z6.b_2.a_2 _emitter = (z6.b_2.a_2) _source;
        _emitter.d(Boolean.TRUE);
        _emitter.b();
    }

    @Override
    public void accept(Throwable throwable) {

    }
}
