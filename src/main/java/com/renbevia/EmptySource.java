package com.renbevia;

import q6.e_2;
import q6.f_2;

/**
 * Empty Observable source
 */
public final class EmptySource implements f_2<Object> {
    /**
     * Never calls the emitter, so nothing is emitted and it never completes.
     */
    @Override
    public final void subscribe(e_2<Object> emitter) {
    }
}
