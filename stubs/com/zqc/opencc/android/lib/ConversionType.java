/*
 * Stand-in for the Android OpenCC wrapper's ConversionType (com.zqc.opencc, not served).
 */
package com.zqc.opencc.android.lib;

public enum ConversionType {
    /** traditional Chinese to simplified */
    T2S
}
