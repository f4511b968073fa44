package com.renbevia;

import io.reactivex.functions.BiFunction;

/**
 * Combiner for boolean AND operation
 */
public final class BooleanAndCombiner implements BiFunction<Boolean, Boolean, Boolean> {
    /**
     * A null input throws on unboxing. false && x returns false without unboxing o2; true and
     * false gives false.
     */
    @Override
    public final Boolean apply(Boolean o, Boolean o2) {
        return o && o2;
    }
}
