/*
 * Builds a language tag from the context's first configured locale, or from the JVM's default
 * locale when no context is given.
 */
package com.vod.utils;

import android.content.Context;

import java.util.Locale;

public final class VodUtils {
    private VodUtils() {
    }

    /** The system language as language-COUNTRY (e.g. "zh-TW", "zh-CN"), from the context's configuration when given. */
    public static String getSysLanguage(Context context) {
        Locale locale = context != null ? context.getResources().getConfiguration().getLocales().get(0) : Locale.getDefault();
        String country = locale.getCountry();
        // A locale with no country gives the language alone, such as "zh" rather than "zh-CN".
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }
}
