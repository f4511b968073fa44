/*
 * The type decides both how target is cast and what position means. Type 0 sets a View's
 * visibility. Type 1 focuses a FavListAdapter row. Type 2 sets the selection of a PlaybackPage
 * list. Type 3 posts a UiTask for a kind row. Type 4 records a MoviesFragment row view. Any other
 * type selects and focuses a menu row grid, then reloads movies if flagged. A target of the wrong
 * class throws ClassCastException.
 */
package app.live;

import android.view.View;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;

import com.linklib.utils.Utils;
import com.models.playback.PlaybackPage;

import adapters.FavListAdapter;

import java.util.Objects;

import app.home.AdapterBinder;
import app.home.ListLoadedConsumer;
import app.home.MoviesFragment;
import app.home.RequestFocusRunnable;

import app.ui.presenter.KindPresenter;
import app.ui.presenter.MenuPresenter;

import app.ui.UiTask;

/**
 * 处理异步界面更新的任务。
 * 
 * 处理的逻辑包含：
 * 1. 设置View的Visibility（type 0）。
 * 2. 聚焦或选中列表中的指定位置（type 1, 2, 3, 其他）。
 * 3. 记录列表指定位置的视图（type 4）。
 */
public final class ViewUpdateRunnable implements Runnable {

    /** 更新类型 */
    public final int type;
    
    /** 目标对象（View, Adapter, RecyclerView等） */
    public final Object target;
    
    /** 目标位置或视图可见性常量 */
    public final int position;

    public ViewUpdateRunnable(Object target, int position, int type) {
        this.type = type;
        this.target = target;
        this.position = position;
    }

    @Override
    public void run() {
        switch (type) {
            case 0:
                // 设置view的visibility
                View v = (View) target;
                // position is used as a visibility constant here, so it must be View.VISIBLE,
                // INVISIBLE or GONE.
                v.setVisibility(position);
                break;
            case 1:
                FavListAdapter adapter = (FavListAdapter) target;
                FavListAdapter.ItemHolder itemHolder = null;
                // The lookup is skipped when the adapter holds no RecyclerView; a position that is
                // not laid out also yields no holder, and then nothing is focused.
                if (null != adapter.recyclerView) {
                    itemHolder = (FavListAdapter.ItemHolder) adapter.recyclerView.findViewHolderForAdapterPosition(position);
                }
                if (itemHolder != null) {
                    Utils.changeViewFocus(itemHolder.itemView, true, true);
                }
                break;
                
            case 2:
                // The callback is used only to reach its page; position becomes that page's list
                // selection.
                PlaybackPage playbackPage = ((PlaybackPage.SelectionCallback) target).page;
                PlaybackPage.getListView(playbackPage).setSelection(position);
                break;
            case 3:
                HorizontalGridView grid = (HorizontalGridView) target;
                ItemBridgeAdapter.ViewHolder bridgeHolder = (ItemBridgeAdapter.ViewHolder) grid.findViewHolderForAdapterPosition(position);
                KindPresenter.KindViewHolder kindHolder = null;
                if (bridgeHolder != null) {
                    // With no holder for position, no task is posted.
                    kindHolder = (KindPresenter.KindViewHolder)bridgeHolder.getViewHolder();
                }
                if (kindHolder != null) {
                    // The UiTask is posted, not run, so it runs on a later pass of the main
                    // looper.
                    grid.post(new UiTask(kindHolder, 11));
                }
                break;
            case 4:
                ListLoadedConsumer consumer = (ListLoadedConsumer) target;

                MoviesFragment fragment = consumer.fragment;
                // focusedKindView is left unchanged when secondList has no holder at position.
                ItemBridgeAdapter.ViewHolder rowHolder = (ItemBridgeAdapter.ViewHolder) fragment.secondList.findViewHolderForAdapterPosition(position);
                Objects.toString(rowHolder);
                if (rowHolder != null) {
                    Presenter.ViewHolder presenterHolder = rowHolder.getViewHolder();
                    Objects.toString(presenterHolder);
                    if (presenterHolder != null) {
                        View kindView = presenterHolder.view;
                        consumer.fragment.focusedKindView = kindView;
                    }
                }
                break;

            default:
                AdapterBinder binder = (AdapterBinder) target;
                MoviesFragment owner = binder.owner;
                ItemBridgeAdapter.ViewHolder classHolder = (ItemBridgeAdapter.ViewHolder)owner.classList.findViewHolderForAdapterPosition(position);
                if (classHolder != null) {
                    MenuPresenter.MenuHolder holder = (MenuPresenter.MenuHolder)classHolder.getViewHolder();
                    if (holder != null) {
                        BaseGridView gridView = holder.gridView;
                        if (gridView != null) {
                            // The grid selects the item after pendingPosition; e.g.
                            // pendingPosition 2 selects index 3.
                            gridView.setSelectedPosition(binder.owner.pendingPosition + 1);
                            // The focus request is posted so it runs after the new selection has
                            // been applied.
                            gridView.post(new RequestFocusRunnable(holder, 0));
                        }
                    }
                }
                // The flag is cleared before loading, so one set flag triggers one reload; this
                // runs even when no holder was found above.
                if (owner.needsReload) {
                    owner.needsReload = false;
                    owner.loadMovies(true);
                }
                break;
        }
    }
}
