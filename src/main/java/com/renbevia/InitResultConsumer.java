/*
 * Receives each item the delayed-load chain in MainActivity delivers on the main thread; the value
 * goes unread.
 */
package com.renbevia;

import java.util.Objects;

import io.reactivex.functions.Consumer;

/**
 * Consumer for initialization result
 */
public final class InitResultConsumer implements Consumer<Boolean> {
    @Override
    public final void accept(Boolean result) {
        Thread thread = Thread.currentThread();
        Objects.toString(thread);
    }
}
