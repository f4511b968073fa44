/*
 * Stand-in for the vendor SDK's (com.linklib, not served) device description: the model, the
 * hardware name the app sets, the app's version code and the system version, read from Build and
 * the package manager.
 */
package com.linklib.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Dev {
    private static final Dev INS = new Dev();

    private volatile String hardware = Build.HARDWARE;

    private Dev() {
    }

    public static Dev Ins() {
        return INS;
    }

    /** The device's own model name. */
    public static String getInnerModel() {
        return Build.MODEL;
    }

    public String getHardware() {
        return hardware;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    /** The app's version code, or 0 when the package can't be read. */
    public int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
