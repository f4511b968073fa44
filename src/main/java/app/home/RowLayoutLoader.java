/*
 * Debounces row selection in the channel detail fragment and starts loading the selected row's
 * content. run goes on only if the row is still selected and 140 ms have passed since the last
 * selection, then picks spacing, top margin and presenters from the kind's layout type. With an
 * empty grid or the same row it loads straight into the current grid through DispatchingHandler;
 * otherwise it prepares the next grid and lets RowAdapterUpdater animate the switch. Both paths
 * run KindRowsLoader on the io scheduler after a 50 ms delay, deliver on the main thread and keep
 * the subscription in loadTask.
 */
package app.home;

import android.content.res.Resources;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;
import androidx.recyclerview.widget.RecyclerView;

import livedata.LiveData;
import com.timi.tv.s703.mkcp.R;
import com.vod.db.datas.VodKind;

import java.util.concurrent.TimeUnit;
import androidx.leanback.widget.ItemBridgeAdapter;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.internal.operators.observable.ObservableCreate;
import io.reactivex.schedulers.Schedulers;

public final class RowLayoutLoader implements Runnable {
    public final ChalDetailFragment host;
    public final int row;
    public final RecyclerView.ViewHolder holder;
    public final boolean force;

    public RowLayoutLoader(ChalDetailFragment fragment, int position, RecyclerView.ViewHolder viewHolder, boolean forceReload) {
        host = fragment;
        row = position;
        holder = viewHolder;
        force = forceReload;
    }

    @Override
    public final void run() {
        // only a row that is still selected 140 ms after its selection gets laid out
        if (host.selectedRow != row || System.currentTimeMillis() - host.lastSelectTime < 140
                || host.kindGridView.getSelectedPosition() != row) {
            // E.g. with lastSelectTime at 1000 and run at 1100, only 100 ms have passed, which is
            // under 140, so nothing loads.
            return;
        }
        // The same holder without force keeps the current layout and starts no load.
        if (host.rowState.holder == holder && !force) {
            int currentPage = host.rowState.owner.currentPage;
        } else {
            // a new row holder, or a forced reload: lay the rows out again
            host.rowState.ready = false;
            // The cast requires the holder to be a leanback ItemBridgeAdapter.ViewHolder.
            host.rowState.holder = (ItemBridgeAdapter.ViewHolder) holder;
            Resources res = host.rowState.owner.getResources();
            // The kind is looked up by row index in kindAdapter, so row must be a valid position
            // there.
            final VodKind kind = (VodKind) host.rowState.owner.kindAdapter.get(row);
            final int type = kind.getContentLayoutType();
            int vspace;
            int contentTypes[];
            Presenter[] itemPresenters;
            int topMargin;
            // The layout type sets the spacing and the top margin. It also sets contentTypes and itemPresenters,
            // whose entries pair up by index. Type -1 lays nothing out; type 4 empties the grid
            // and loads channels instead.
            switch (type) {
                case -1:
                    return;
                case 2:
                    vspace = (int) res.getDimension(R.dimen.home_ex_layout_movies_row_dy_vertical_space);
                    // Only type 2 uses the owner's gridTopMargin; every other type that lays out
                    // uses 0.
                    topMargin = host.rowState.owner.gridTopMargin;
                    contentTypes = new int[]{6, 4};
                    itemPresenters = new Presenter[]{
                            host.rowState.owner.rowThree, host.rowState.owner.rowTwo
                    };
                    break;
                case 3:
                    vspace = (int) res.getDimension(R.dimen.home_ex_layout_movies_row_dy_vertical_space);
                    contentTypes = new int[]{2, 6};
                    topMargin = 0;
                    itemPresenters = new Presenter[]{host.rowState.owner.rowOne, host.rowState.owner.rowFour};
                    break;
                case 4:
                    showChannelRow(host.rowState.owner, row);
                    return;
                default:
                    vspace = (int) res.getDimension(R.dimen.home_ex_layout_movies_row_vertical_space);
                    contentTypes = new int[]{2, 4, 4};
                    topMargin = 0;
                    itemPresenters = new Presenter[]{
                            host.rowState.owner.rowOne, host.rowState.owner.rowTwo, host.rowState.owner.rowTwo
                    };
                    break;
            }
            final ChalDetailFragment owner = host.rowState.owner;
            // Three presenters, enough for the longest contentTypes array, the default one with three
            // entries.
            final RowPresenter[] rowPresenters =
                    new RowPresenter[]{
                            owner.listPresenter, owner.listPresenter, owner.listPresenter};

            owner.clearRows();
            // if the grid has some data, we should use animator to load
            if (owner.currentGrid.getAdapter() == null || owner.lastPosition == row) {
                // Recording the row here means a repeat load of the same row also takes this
                // direct path.
                owner.lastPosition = row;
                owner.clearRows();
                owner.currentGrid.setVerticalSpacing(vspace);
                owner.setMargin(topMargin);
                // set adapter to null
                owner.currentGrid.setAdapter(null);
                // load as normal
                Observable source = new ObservableCreate<>(
                        new KindRowsLoader(owner, kind, contentTypes, rowPresenters, itemPresenters))
                        .delay(50L, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
                // DispatchingHandler receives the loaded rows on the main thread; errors go to
                // ON_ERROR_MISSING.
                LambdaObserver task = new LambdaObserver<>(
                        new DispatchingHandler(owner, 1),
                        Functions.ON_ERROR_MISSING,
                        Functions.EMPTY_ACTION, Functions.emptyConsumer());
                source.subscribe(task);
                // loadTask holds only the newest subscription, replacing the reference to any
                // earlier one.
                owner.loadTask = task;
            } else {
                // The margin is stored, not applied: RowAdapterUpdater copies it to the next grid
                // when the result arrives, and the current grid stays on screen until then.
                owner.topMargin = topMargin;
                owner.nextGrid.setVerticalSpacing(vspace);
                Observable source = new ObservableCreate<>(
                        new KindRowsLoader(owner, kind, contentTypes, rowPresenters, itemPresenters))
                        .delay(50L, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
                LambdaObserver task = new LambdaObserver<>(
                        new RowAdapterUpdater(owner, row),
                        Functions.ON_ERROR_MISSING,
                        Functions.EMPTY_ACTION, Functions.emptyConsumer());
                source.subscribe(task);
                owner.loadTask = task;
            }
        }
    }

    /**
     * Clears the grids and hides the loading and error views, then loads the channel row only when
     * LiveData.entries holds channels; with none cached the row stays empty.
     */
    private void showChannelRow(final ChalDetailFragment host, final int row) {
        host.clearRows();
        host.loadingView.setVisibility(View.GONE);
        host.errorView.setVisibility(View.GONE);
        host.topMargin = 0;
        host.setMargin(host.topMargin);
        // set adapter to null
        host.currentGrid.setAdapter(null);
        // load only when channels are cached
        final ArrayMap chals = LiveData.entries;
        if (null == chals || chals.isEmpty()) return;
        host.loadRow(true, row);
    }
}
