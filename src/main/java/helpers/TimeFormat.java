/*
 * Formats a count of seconds for display, clamping negative counts to zero.
 */
package helpers;

import java.util.Locale;

/** Play times as the details page shows them: whole seconds as mm:ss, or h:mm:ss from one hour. */
public final class TimeFormat {
    private TimeFormat() {
    }

    public static String format(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int h = seconds / 3600;
        int m = seconds / 60 % 60;
        int s = seconds % 60;
        // 3725 s gives h 1, m 2, s 5, so "1:02:05"; 59 s gives "00:59"; Locale.US keeps the digits
        // ASCII.
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
