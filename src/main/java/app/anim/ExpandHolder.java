/*
 * Groups, in ItemHolder, the container and the icon view of a tile that expands on focus; the
 * class holds no logic itself.
 */
package app.anim;

import android.view.View;
import android.widget.LinearLayout;

/** The views of a tile that FocusChangeHandler expands on focus. */
public final class ExpandHolder {
    public static final class ItemHolder {
        public LinearLayout container;
        public View iconView;
    }
}
