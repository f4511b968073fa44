/*
 * Returns a context built from a copy of the current configuration with its locale set to
 * APP_LOCALE. Resources looked up through it use that locale, while the original context's
 * configuration stays unchanged.
 */
package appsupport;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives the activities the app's own locale (Simplified Chinese, the language of its texts),
 * whatever the device is set to.
 */
public class ContextLocaleUtils {
    public static final Locale APP_LOCALE = Locale.SIMPLIFIED_CHINESE;

    public static Context wrap(Context context) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(APP_LOCALE);
        return context.createConfigurationContext(config);
    }
}
