/*
 * Emits the events of a second ObservableSource only after a CompletableSource completes. One
 * observer object serves both phases: it is the Completable's observer, then it subscribes itself
 * to the fallback. Each onSubscribe swaps the held upstream Disposable, so disposing always
 * cancels whichever source is active. An error from either phase goes straight downstream, and the
 * fallback is never subscribed after one.
 */
package app.rx.fallback;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import io.reactivex.internal.disposables.DisposableHelper;

/**
 * 先订阅 source，source 完成后再订阅 fallback，事件和失败都转给下游
 */
public final class SwitchIfEmptyMaybe<R> extends Observable<R> {
    public final CompletableSource source;
    public final ObservableSource<? extends R> fallback;

    public SwitchIfEmptyMaybe(CompletableSource source, ObservableSource<? extends R> fallback) {
        this.source = source;
        this.fallback = fallback;
    }

    @Override
    public final void subscribeActual(Observer<? super R> observer) {
        SwitchIfEmptyObserver<R> parent =
                new SwitchIfEmptyObserver<>(observer, this.fallback);
        // Downstream gets the parent before the source is subscribed, so it can dispose even while
        // the Completable is still running.
        observer.onSubscribe(parent);
        source.subscribe(parent);
    }

    public static final class SwitchIfEmptyObserver<R>
            extends AtomicReference<Disposable>
            implements Observer<R>, CompletableObserver, Disposable {

        public final Observer<? super R> downstream;
        /**
         * Mutable so it can be cleared once used; a null value here marks that the second phase
         * has started.
         */
        public ObservableSource<? extends R> fallback;

        public SwitchIfEmptyObserver(Observer<? super R> actual, ObservableSource<? extends R> fallback) {
            this.fallback = fallback;
            this.downstream = actual;
        }

        @Override
        public final void onNext(final R e) {
            downstream.onNext(e);
        }

        @Override
        public final void onComplete() {
            // The first onComplete comes from the Completable and starts the fallback. The second
            // comes from the fallback, now null, and completes downstream.
            final ObservableSource<? extends R> f = this.fallback;
            if (null == f) {
                downstream.onComplete();
            } else {
                this.fallback = null;
                f.subscribe(this);
            }
        }

        @Override
        public final void onSubscribe(final Disposable d) {
            // Uses replace rather than set because a second upstream arrives after the first has
            // finished. If this observer is already disposed, the new Disposable is disposed at
            // once.
            DisposableHelper.replace(this, d);
        }

        @Override
        public final void dispose() {
            DisposableHelper.dispose(this);
        }

        @Override
        public final boolean isDisposed() {
            // Reads the currently held upstream, which is the Completable's or the fallback's
            // depending on the phase.
            return DisposableHelper.isDisposed(get());
        }

        /**
         * 将失败分发回给下游
         */
        @Override
        public final void onError(Throwable e) {
            downstream.onError(e);
        }
    }
}
