/*
 * Plain holder of a RecyclerView and the position it is scrolled back to; it has no behaviour of
 * its own.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

/** A list's view and the position UiTask case 6 scrolls it back to. */
public final class FavHomeAdapter {
    public RecyclerView recyclerView;
    public int scrollPosition;
}
