/*
 * Moves focus to a grid position that may not be laid out yet, in two posted stages. Stage 0
 * scrolls the grid and posts stage 1. Stage 1 finds the holder at that position and focuses it
 * when it wraps an episode item. Any stage other than 0 acts as stage 1.
 */
package app.ui.presenter;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格滚动任务：第一阶段执行滚动，第二阶段在视图就绪后请求焦点。
 */
public final class GridScrollTask implements Runnable {
    public final VerticalGridView view;
    public final int targetPosition;
    public final int stage;

    public GridScrollTask(VerticalGridView view, int targetPosition, int stage) {
        this.stage = stage;
        this.view = view;
        this.targetPosition = targetPosition;
    }

    @Override
    public void run() {
        switch (stage) {
            case 0:
                view.scrollToPosition(targetPosition);
                view.post(new GridScrollTask(view, targetPosition, 1));
                break;
            case 1:
            default:
                // Returns null if the position is still not laid out one message after the scroll;
                // focus then stays where it is and no retry is posted.
                RecyclerView.ViewHolder vh = view.findViewHolderForAdapterPosition(targetPosition);
                if (vh instanceof ItemBridgeAdapter.ViewHolder) {
                    ItemBridgeAdapter.ViewHolder bridgeHolder = (ItemBridgeAdapter.ViewHolder) vh;
                    Presenter.ViewHolder holder = bridgeHolder.getViewHolder();
                    if (holder instanceof EpisodePresenter.EpisodeViewHolder) {
                        ((EpisodePresenter.EpisodeViewHolder) holder).view.requestFocus();
                    }
                }
                break;
        }
    }
}
