/*
 * Stand-in for the Android OpenCC wrapper's ChineseConverter (com.zqc.opencc, not served): hands the
 * conversion on to opencc4j (com.github.houbb:opencc4j), which carries the OpenCC dictionaries.
 */
package com.zqc.opencc.android.lib;

import android.content.Context;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

public class ChineseConverter {
    public static String convert(String text, ConversionType type, Context context) {
        if (text == null) return null;
        return ZhConverterUtil.toSimple(text);
    }
}
