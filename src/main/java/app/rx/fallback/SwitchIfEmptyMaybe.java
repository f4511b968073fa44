package app.rx.fallback;

import androidx.fragment.app.p_2;

import java.util.concurrent.atomic.AtomicReference;

import q6.d_2;
import q6.g_2;
import q6.h_2;

import r6.b_2;

import u6.a_2;

/**
 * 先订阅 source，source 完成后再订阅 fallback，事件和失败都转给下游
 */
public final class SwitchIfEmptyMaybe<R> extends d_2<R> {
    public final p_2 source;
    public final g_2<? extends R> fallback;

    public SwitchIfEmptyMaybe(p_2 source, g_2<? extends R> fallback) {
        this.source = source;
        this.fallback = fallback;
    }

    @Override
    public final void n(h_2<? super R> observer) {
        // Downstream receives the parent handle before the source is subscribed, so it exists
        // before any event arrives.
        SwitchIfEmptyObserver<R> parent =
                new SwitchIfEmptyObserver<>(observer, this.fallback);
        observer.c(parent);
        source.n(parent);
    }

    public static final class SwitchIfEmptyObserver<R>
            extends AtomicReference<b_2>
            implements h_2<R>, q6.b_2, b_2 {

        public final h_2<? super R> downstream;
        /**
         * Cleared on first completion, so the fallback is subscribed at most once.
         */
        public g_2<? extends R> fallback;

        public SwitchIfEmptyObserver(h_2<? super R> actual, g_2<? extends R> fallback) {
            this.fallback = fallback;
            this.downstream = actual;
        }

        @Override
        public final void g(final R e) {
            downstream.g(e);
        }

        @Override
        public final void b() {
            // The first completion switches to the fallback with this same observer. A completion
            // after that reaches downstream.
            final g_2<? extends R> f = this.fallback;
            if (null == f) {
                downstream.b();
            } else {
                this.fallback = null;
                f.e(this);
            }
        }

        @Override
        public final void c(final b_2 d) {
            a_2.d(this, d);
        }

        @Override
        public final void e() {
            a_2.a(this);
        }

        /**
         * 将失败分发回给下游
         */
        @Override
        public final void d(Throwable e) {
            downstream.d(e);
        }
    }
}
