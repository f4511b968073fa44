/*
 * Builds and inspects Android ColorStateLists for selectable views. buildSelectableColors reads
 * the selected-pressed and pressed colors of a source list through getStateColor, which doubles
 * each color's alpha up to 255, and packs them into a two-entry list for the selected and default
 * states. ensureNonNull replaces a null list with a single-color list of 0. isInteractiveState
 * checks a state set for being enabled and also focused, pressed or hovered.
 */
package app.colorstate;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.StateSet;

import androidx.core.graphics.ColorUtils;

public final class ColorStates {

    public static final int[] PRESSED_STATE = new int[]{android.R.attr.state_pressed};

    public static final int[] SELECTED_PRESSED_STATE = new int[]{android.R.attr.state_selected, android.R.attr.state_pressed};

    public static final int[] SELECTED_STATE = new int[]{android.R.attr.state_selected};

    public static final int[] ENABLED_PRESSED_STATE = new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed};

    public static ColorStateList buildSelectableColors(ColorStateList colorStateList) {
        int[][] states = new int[2][];
        int[] colors = new int[2];
        // ColorStateList returns the first entry that matches, and StateSet.NOTHING matches every
        // state, so the selected entry must come first or it could never win.
        states[0] = SELECTED_STATE;
        colors[0] = getStateColor(colorStateList, SELECTED_PRESSED_STATE);

        states[1] = StateSet.NOTHING;
        colors[1] = getStateColor(colorStateList, PRESSED_STATE);

        return new ColorStateList(states, colors);
    }

    public static int getStateColor(ColorStateList colorStateList, int[] state) {
        int color = 0;
        if (colorStateList != null) {
            // A state the list does not match falls back to its default color; a null list leaves
            // color at 0. Example of the alpha step: alpha 80 becomes 160, while alpha 200 would
            // give 400 and is capped at 255.
            color = colorStateList.getColorForState(state, colorStateList.getDefaultColor());
        }
        // 将颜色的 alpha 加倍，最大为 255
        return ColorUtils.setAlphaComponent(color, Math.min(255, Color.alpha(color) * 2));
    }

    public static ColorStateList ensureNonNull(ColorStateList colorStateList) {
        if (colorStateList == null) {
            return ColorStateList.valueOf(0);
        }

        if (Build.VERSION.SDK_INT <= 27 && Color.alpha(colorStateList.getDefaultColor()) == 0) {
            Color.alpha(colorStateList.getColorForState(ENABLED_PRESSED_STATE, 0));
        }

        // Apart from the null case, the list passed in is returned as it is.
        return colorStateList;
    }

    /**
     * True only when the array holds state_enabled and at least one of focused, pressed or
     * hovered, in any order; an empty array gives false, and a null array throws
     * NullPointerException in the loop.
     */
    public static boolean isInteractiveState(int[] stateSet) {
        boolean enabled = false;
        boolean interactive = false;

        for (int state : stateSet) {
            if (state == android.R.attr.state_enabled) {
                enabled = true;
            } else if (state == android.R.attr.state_focused
                    || state == android.R.attr.state_pressed
                    || state == android.R.attr.state_hovered) {
                interactive = true;
            }
        }

        return enabled && interactive;
    }
}
