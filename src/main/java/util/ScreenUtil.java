/*
 * Converts density-independent pixels to pixels by delegating to AppUtils.dpToPx.
 */
package util;

import app.util.AppUtils;

public class ScreenUtil {
    public static int dpToPx(float dp) {
        return AppUtils.dpToPx(dp);
    }
}
