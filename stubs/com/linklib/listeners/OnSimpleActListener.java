/*
 * Stand-in for the vendor SDK's (com.linklib, not served) activation listener: a base class whose
 * callbacks do nothing until a subclass overrides the ones it wants. The activation manager calls them.
 */
package com.linklib.listeners;

import java.io.File;

public class OnSimpleActListener {

    /** Activation answered: ok tells whether the device is activated, message the server's text. */
    public void onAct(boolean ok, String message) {
    }

    /** A recharge-card payment answered. */
    public void onPay(boolean ok, String code) {
    }

    /** A new token is held in UsrInfo. */
    public void onToken() {
    }

    /** An update APK was downloaded to apk. */
    public void onUpdate(File apk, String tip) {
    }

    /** The live channel data finished loading. */
    public void onGetDataOver() {
    }
}
