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

    /**
     * The meaning of position depends on type: a View visibility constant for 0 and an adapter
     * position otherwise.
     */
    public ViewUpdateRunnable(Object target, int position, int type) {
        this.type = type;
        this.target = target;
        this.position = position;
    }

    @Override
    public void run() {
        // The cast of target depends on type, and a mismatched pairing throws ClassCastException.
        switch (type) {
            case 0:
                // 设置view的visibility
                View v = (View) target;
                v.setVisibility(position);
                break;
            case 1:
                FavListAdapter a = (FavListAdapter) target;
                int vNum = position;
                FavListAdapter.ItemHolder vVH = null;
                if (null != a.recyclerView) {
                    // findViewHolderForAdapterPosition returns null for positions with no laid-out
                    // view. In that case, focus is left unchanged.
                    vVH = (FavListAdapter.ItemHolder) a.recyclerView.findViewHolderForAdapterPosition(vNum);
                }
                if (vVH != null) {
                    Utils.changeViewFocus(vVH.itemView, true, true);
                }
                break;
                
            case 2:
                PlaybackPage pbPage = ((PlaybackPage.SelectionCallback) target).page;
                PlaybackPage.getListView(pbPage).setSelection(position);
                break;
            case 3:
                HorizontalGridView grid = (HorizontalGridView) target;
                int k = position;
                ItemBridgeAdapter.ViewHolder vh = (ItemBridgeAdapter.ViewHolder) grid.findViewHolderForAdapterPosition(k);
                KindPresenter.KindViewHolder kvh = null;
                if (vh != null) {
                    // With no holder for k, no task is posted.
                    kvh = (KindPresenter.KindViewHolder)vh.getViewHolder();
                }
                if (kvh != null) {
                    grid.post(new UiTask(kvh, 11));
                }
                break;
            case 4:
                ListLoadedConsumer con = (ListLoadedConsumer) target;

                MoviesFragment fragment = con.fragment;
                int pos = position;
                // focusedKindView is left unchanged when secondList has no holder at pos.
                ItemBridgeAdapter.ViewHolder vhK = (ItemBridgeAdapter.ViewHolder) fragment.secondList.findViewHolderForAdapterPosition(pos);
                Objects.toString(vhK);
                if (vhK != null) {
                    Presenter.ViewHolder plbPresenterVH = vhK.getViewHolder();
                    Objects.toString(plbPresenterVH);
                    if (plbPresenterVH != null) {
                        View kindView = plbPresenterVH.view;
                        con.fragment.focusedKindView = kindView;
                    }
                }
                break;

            default:
                AdapterBinder ab = (AdapterBinder) target;
                MoviesFragment f = ab.owner;
                ItemBridgeAdapter.ViewHolder cvh = (ItemBridgeAdapter.ViewHolder)f.classList.findViewHolderForAdapterPosition(position);
                if (cvh != null) {
                    MenuPresenter.MenuHolder holder = (MenuPresenter.MenuHolder)cvh.getViewHolder();
                    if (holder != null) {
                        BaseGridView gridV = holder.gridView;
                        if (gridV != null) {
                            // Selects one past pendingPosition, so 3 selects 4. The focus request
                            // is posted so that it runs after this selection call.
                            gridV.setSelectedPosition(ab.owner.pendingPosition + 1);
                            gridV.post(new RequestFocusRunnable(holder, 0));
                        }
                    }
                }
                MoviesFragment f2 = ab.owner;
                // The flag is cleared before the reload, so it runs once per flag set, even when
                // no holder was found above.
                if (f2.needsReload) {
                    f2.needsReload = false;
                    f2.loadMovies(true);
                }
                break;
        }
    }
}
