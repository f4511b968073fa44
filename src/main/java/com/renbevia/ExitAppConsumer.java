package com.renbevia;

import io.reactivex.functions.Consumer;

/**
 * Consumer for app exit
 */
public final class ExitAppConsumer implements Consumer {
    /**
     * Ends the whole process with status 0 for any Boolean received.
     */
    @Override
    public final void accept(Object o) {
        Boolean exit = (Boolean) o;
        System.exit(0);
    }
}
