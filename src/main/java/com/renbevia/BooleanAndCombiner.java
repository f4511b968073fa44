package com.renbevia;

import t6.b_2;

/**
 * Combiner for boolean AND operation
 */
public final class BooleanAndCombiner implements b_2<Boolean, Boolean, Boolean> {
    /**
     * A null input throws on unboxing. false && x returns false without unboxing o2; true and
     * false gives false.
     */
    @Override
    public final Boolean a(Boolean o, Boolean o2) {
        return o && o2;
    }
}
