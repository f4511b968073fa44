/*
 * Holds one shared listener, usable by any number of views, that animates a view's scale to 1.1 on
 * focus and back to 1.0 on blur; each change starts a new 200 ms animation from the current scale.
 */
package focus;

import android.view.View;

/** Focus listeners shared by the home tiles. */
public final class FocusListeners {
    /** A focused tile grows to 1.1 in 200 ms and shrinks back when it loses focus. */
    public static final View.OnFocusChangeListener DEFAULT = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            float scale = hasFocus ? 1.1F : 1.0F;
            v.animate().scaleX(scale).scaleY(scale).setDuration(200L).start();
        }
    };

    private FocusListeners() {
    }
}
