/*
 * Runs on the main thread for each DelayedLoader item, before flatMap starts DelayedErrorHandler;
 * the value goes unread.
 */
package com.renbevia;

import java.util.Objects;

import io.reactivex.functions.Consumer;

/**
 * Consumer for prepare result
 */
public final class PrepareResultConsumer implements Consumer<Boolean> {
    @Override
    public final void accept(Boolean result) {
        Thread thread = Thread.currentThread();
        Objects.toString(thread);
    }
}
