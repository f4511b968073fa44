/*
 * Plays a clone of the focus-in or focus-out animator on the view whose focus changed. One
 * template therefore serves every tile, and an unset template does nothing.
 */
package app.ui.focus;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Zooms a tile when it gains focus and back when it loses it, playing a copy of the focus-in or
 * focus-out animator on the view.
 */
public final class FocusScaler {
    public ObjectAnimator focusIn;
    public ObjectAnimator focusOut;

    public void onFocusChange(View view, boolean hasFocus) {
        ObjectAnimator template = hasFocus ? focusIn : focusOut;
        if (template == null) return;
        ObjectAnimator animator = template.clone();
        animator.setTarget(view);
        animator.start();
    }
}
