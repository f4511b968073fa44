/*
 * Remembers a selected position and moves a RecyclerView there. It scrolls to the position and
 * focuses the row if that row is already laid out.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

/** The selection of a folder list: UiTask case 2 selects the remembered position again. */
public final class FolderAdapt {
    public RecyclerView recyclerView;
    public int selectedPosition;

    public void selectItem(int position) {
        selectedPosition = position;
        // The position is remembered even when no view is attached.
        if (recyclerView == null) return;
        recyclerView.scrollToPosition(position);
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        // A row not yet laid out after scrollToPosition has no holder, so focus is given only when
        // the row is already on screen.
        if (holder != null) holder.itemView.requestFocus();
    }
}
