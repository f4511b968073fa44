/*
 * Base of the live page's quick adapters. Each new row stores its holder as its tag and forwards
 * key-downs and focus changes, with its current adapter position, to the adapter's single key
 * listener and single focus listener. consumesKey, which subclasses can widen, then decides
 * whether the key stops there. Selection is drawn by setting the selected state on the attached
 * child views, and requestItemFocus scrolls before it focuses.
 */
package adapters;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import listeners.OnItemFocusListener;
import listeners.OnItemKeyListener;

/**
 * The live page's list adapters: one list a column, a selected row, and item key and focus
 * listeners. A key the page handles for the row (LEFT/RIGHT) is consumed. Each item view holds its
 * holder as tag.
 */
public abstract class FocusListAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {
    public final RecyclerView recyclerView;
    /**
     * The position notifySelected marks. Callers set it; this class never changes it.
     */
    public int selectedPos;
    private OnItemKeyListener keyListener;
    private OnItemFocusListener focusListener;

    protected FocusListAdapter(int layoutResId, RecyclerView recyclerView) {
        super(layoutResId);
        this.recyclerView = recyclerView;
    }

    public void setOnItemKeyListener(OnItemKeyListener listener) {
        keyListener = listener;
    }

    public void setOnItemFocusChangeListener(OnItemFocusListener listener) {
        focusListener = listener;
    }

    /** Whether the page's key listener takes this key for the row (default: LEFT and RIGHT). */
    protected boolean consumesKey(int keyCode, int position) {
        return keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
    }

    @Override
    protected void onItemViewHolderCreated(BaseViewHolder holder, int viewType) {
        View itemView = holder.itemView;
        itemView.setTag(holder);
        itemView.setOnKeyListener((v, keyCode, event) -> {
            int position = holder.getAdapterPosition();
            // Key-ups, and rows with no adapter position (being removed or not yet bound), are let
            // through untouched.
            if (event.getAction() != KeyEvent.ACTION_DOWN || position == RecyclerView.NO_POSITION) {
                return false;
            }
            if (keyListener != null) {
                keyListener.dispatchKey(v, position, event, keyCode);
            }
            // The key listener runs first, but only consumesKey decides whether the key is
            // consumed. For example, DPAD_LEFT is consumed even when no listener is set.
            return consumesKey(keyCode, position);
        });
        itemView.setOnFocusChangeListener((v, hasFocus) -> {
            int position = holder.getAdapterPosition();
            if (focusListener != null && position != RecyclerView.NO_POSITION) {
                focusListener.onFocusChanged(v, position, hasFocus);
            }
        });
    }

    /** Marks selectedPos as the selected row. */
    public void notifySelected() {
        markSelected(selectedPos);
    }

    /** Marks no row as selected; selectedPos is kept. */
    public void clearSelected() {
        markSelected(RecyclerView.NO_POSITION);
    }

    private void markSelected(int position) {
        // Only attached children are visited. Rows scrolled in later keep the selected state of
        // their recycled view until this runs again.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            child.setSelected(recyclerView.getChildAdapterPosition(child) == position);
        }
    }

    /** Scrolls to position and gives its row the focus once it is laid out. */
    public void requestItemFocus(int position) {
        // Out-of-range positions are ignored, and so is every position when the list is empty.
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        recyclerView.scrollToPosition(position);
        // Posted because the holder of a row just scrolled to does not exist until the next
        // layout. If it is still missing then, no focus is requested.
        recyclerView.post(() -> {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                holder.itemView.requestFocus();
            }
        });
    }
}
