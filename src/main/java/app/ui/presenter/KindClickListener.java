/*
 * Nests the holder that carries one kind tile's highlight view.
 */
package app.ui.presenter;

import android.view.View;

/** The kind tile that FocusChangeHandler (kind 0) marks while it has focus. */
public final class KindClickListener {
    public static final class ItemHolder {
        public View highlightView;
    }
}
