package com.renbevia;

import io.reactivex.functions.BiFunction;

/**
 * Combiner for boolean AND operation
 */
public final class BooleanAndCombiner implements BiFunction<Boolean, Boolean, Boolean> {
    /**
     * A null input throws on unboxing. false && x returns false without unboxing second; true and
     * false gives false.
     */
    @Override
    public final Boolean apply(Boolean first, Boolean second) {
        return first && second;
    }
}
