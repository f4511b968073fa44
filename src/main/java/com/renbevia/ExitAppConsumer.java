package com.renbevia;

import t6.c_2;

/**
 * Consumer for app exit
 */
public final class ExitAppConsumer implements c_2 {
    /**
     * Ends the whole process with status 0 for any Boolean received.
     */
    @Override
    public final void accept(Object o) {
        Boolean exit = (Boolean) o;
        System.exit(0);
    }
}
