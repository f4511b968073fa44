/*
 * Callback for a list selection: it gets the chosen item's view and position.
 */
package listeners;

import android.view.View;

/** Told which list item was chosen. */
public interface OnItemIndexListener {
    void dispatchIndex(View v, int position);
}
