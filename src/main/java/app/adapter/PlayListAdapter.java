/*
 * Plain holder of a play list's RecyclerView and the position it is scrolled back to; it has no
 * behaviour of its own.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

/** A play list's view and the position UiTask case 7 scrolls it back to. */
public final class PlayListAdapter {
    public RecyclerView recyclerView;
    public int scrollPosition;
}
