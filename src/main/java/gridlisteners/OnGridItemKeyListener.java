/*
 * Callback for a key on a grid item: it gets the item's view, position, event and key code.
 */
package gridlisteners;

import android.view.KeyEvent;
import android.view.View;

/** Told of a key pressed on a grid item. */
public interface OnGridItemKeyListener {
    void dispatchKey(View v, int position, KeyEvent event, int keyCode);
}
