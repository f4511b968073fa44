/*
 * Stand-in for the vendor SDK's (com.linklib, not served) logger: android.util.Log, with debug lines
 * written only when init found a debuggable app.
 */
package com.linklib.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public final class MLog {
    private static volatile boolean debug;

    private MLog() {
    }

    public static void init(Application application) {
        debug = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
