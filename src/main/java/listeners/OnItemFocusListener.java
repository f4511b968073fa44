/*
 * Callback for focus changes on a list item: it gets the view, the position and whether the item
 * now has focus.
 */
package listeners;

import android.view.View;

/** Told when a list item gains or loses focus. */
public interface OnItemFocusListener {
    void onFocusChanged(View v, int position, boolean hasFocus);
}
