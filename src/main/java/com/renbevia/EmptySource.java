/*
 * Observable source that emits nothing and never terminates, since subscribe leaves the emitter
 * untouched.
 */
package com.renbevia;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Empty Observable source
 */
public final class EmptySource implements ObservableOnSubscribe<Object> {
    @Override
    public final void subscribe(ObservableEmitter<Object> emitter) {
    }
}
