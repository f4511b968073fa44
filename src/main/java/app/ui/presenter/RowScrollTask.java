/*
 * Runnable that looks up the holder at one adapter position in a leanback RecyclerView and posts a
 * UiTask for it on the same view. mode picks the holder type: 0 expects a PagingPresenter label
 * and posts UiTask code 12, and any other value expects a SpeedGridAdapter item and posts code 13.
 */
package app.ui.presenter;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.UiTask;

import java.util.Objects;

public final class RowScrollTask implements Runnable {
    public final RecyclerView recycler;
    public final int position;
    public final int mode;

    public RowScrollTask(RecyclerView recycler, int position, int mode) {
        this.mode = mode;
        this.recycler = recycler;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                RecyclerView recyclerView = this.recycler;
                androidx.leanback.widget.ItemBridgeAdapter.ViewHolder viewHolder = (androidx.leanback.widget.ItemBridgeAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(this.position);
                Objects.toString(viewHolder);

                // findViewHolderForAdapterPosition gives null when that position is not laid out,
                // for example when it has scrolled away. In that case nothing is posted and the
                // task ends.
                if (viewHolder != null) {
                    // The bridge holder wraps the presenter's holder, and this cast needs the row
                    // to be built by PagingPresenter.
                    PagingPresenter.PagingViewHolder holder = (PagingPresenter.PagingViewHolder) viewHolder.getViewHolder();
                    Objects.toString(holder);
                    recyclerView.post(new UiTask(holder, 12));
                }
                return;
            }
            default: {
                RecyclerView recyclerView = this.recycler;
                androidx.leanback.widget.ItemBridgeAdapter.ViewHolder viewHolder = (androidx.leanback.widget.ItemBridgeAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(this.position);
                Objects.toString(viewHolder);
                if (viewHolder != null) {
                    // Any mode other than 0 requires SpeedGridAdapter to have built the row, or
                    // this cast fails.
                    SpeedGridAdapter.SpeedItemHolder holder = (SpeedGridAdapter.SpeedItemHolder) viewHolder.getViewHolder();
                    Objects.toString(holder);
                    recyclerView.post(new UiTask(holder, 13));
                }
                return;
            }
        }
    }
}
