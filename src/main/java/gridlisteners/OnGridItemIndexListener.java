/*
 * Callback for a grid selection: it gets the chosen item's view and position.
 */
package gridlisteners;

import android.view.View;

/** Told which grid item was chosen. */
public interface OnGridItemIndexListener {
    void dispatchIndex(View v, int position);
}
