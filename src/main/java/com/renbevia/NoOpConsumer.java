package com.renbevia;

import t6.c_2;

/**
 * No-op Consumer for MainActivity handlers
 */
public final class NoOpConsumer implements c_2<Object> {
    /**
     * Ignores every value; the subscription is kept only for its side effects.
     */
    @Override
    public final void accept(Object o) {
    }
}
