/*
 * Callback for a key on a list item: it gets the item's view, position, event and key code.
 */
package listeners;

import android.view.KeyEvent;
import android.view.View;

/** Told of a key pressed on a list item. */
public interface OnItemKeyListener {
    void dispatchKey(View v, int position, KeyEvent event, int keyCode);
}
