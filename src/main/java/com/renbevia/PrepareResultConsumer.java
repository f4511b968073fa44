package com.renbevia;

import java.util.Objects;

import t6.c_2;

/**
 * Consumer for prepare result
 */
public final class PrepareResultConsumer implements c_2 {
    /**
     * Casts to Boolean, so a non-Boolean value throws ClassCastException.
     */
    @Override
    public final void accept(Object o) {
        Boolean result = (Boolean) o;
        Thread thread = Thread.currentThread();
        Objects.toString(thread);
    }
}
