package com.renbevia;

import io.reactivex.functions.Consumer;

/**
 * No-op Consumer for MainActivity handlers
 */
public final class NoOpConsumer implements Consumer<Object> {
    /**
     * Ignores every value; the subscription is kept only for its side effects.
     */
    @Override
    public final void accept(Object o) {
    }
}
