/*
 * Ends the process with status 0, whatever Boolean value it receives.
 */
package com.renbevia;

import io.reactivex.functions.Consumer;

/**
 * Consumer for app exit
 */
public final class ExitAppConsumer implements Consumer<Boolean> {
    @Override
    public final void accept(Boolean exit) {
        System.exit(0);
    }
}
