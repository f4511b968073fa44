package app.home;

import android.content.res.Resources;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.cache.ChalCache;
import com.timi.tv.s703.mkcp.R;
import com.vod.db.datas.VodKind;

import java.util.concurrent.TimeUnit;

/**
 * Posted after a row is selected. It lays out that row's kind grid, unless the selection has moved
 * on meanwhile.
 */
public final class RowLayoutLoader implements Runnable {
    public final KindRowFactory host;
    public final int row;
    public final RecyclerView.b0_2 holder;
    public final boolean force;

    public RowLayoutLoader(KindRowFactory fragment, int pos, RecyclerView.b0_2 h, boolean f) {
        host = fragment;
        row = pos;
        holder = h;
        force = f;
    }

    @Override
    public final void run() {
        final KindRowFactory host = this.host;
        final int pos = row;
        final RecyclerView.b0_2 holder = this.holder;
        final boolean force = this.force;
        // only a row that is still selected 140 ms after its selection gets laid out
        if (host.selectedRow != pos || System.currentTimeMillis() - host.lastSelectTime < 140
                || host.rowsView.getSelectedPosition() != pos) {
            return;
        }
        // The same holder without force keeps the grid as it is and reloads nothing.
        if (host.rowState.holder == holder && !force) {
            int currentPage = host.rowState.owner.currentPage;
        } else {
            // a new row holder, or a forced reload: lay the rows out again
            host.rowState.ready = false;
            host.rowState.holder = (androidx.leanback.widget.r_2.c_2) holder;
            Resources res = host.rowState.owner.getResources();
            // The kind at this position must be a VodKind.
            final VodKind k = (VodKind) host.rowState.owner.kinds.a(pos);
            final int type = k.getContentLayoutType();
            int vspace;
            int rows[];
            androidx.leanback.widget.f0_2[] rowsArr;
            int topMargin;
            // The layout type sets the spacing and the top margin. It also sets rows and rowsArr,
            // whose entries pair up by index. Type -1 lays nothing out; type 4 empties the grid
            // and loads channels instead.
            switch (type) {
                case -1:
                    return;
                case 2:
                    vspace = (int) res.getDimension(R.dimen.home_ex_layout_movies_row_dy_vertical_space);
                    topMargin = host.rowState.owner.gridTopMargin;
                    rows = new int[]{6, 4};
                    rowsArr = new androidx.leanback.widget.f0_2[]{
                            host.rowState.owner.rowThree, host.rowState.owner.rowTwo
                    };
                    break;
                case 3:
                    vspace = (int) res.getDimension(R.dimen.home_ex_layout_movies_row_dy_vertical_space);
                    rows = new int[]{2, 6};
                    topMargin = 0;
                    rowsArr = new androidx.leanback.widget.f0_2[]{host.rowState.owner.rowOne, host.rowState.owner.rowFour};
                    break;
                case 4:
                    clear_cache(host.rowState.owner, pos);
                    return;
                default:
                    vspace = (int) res.getDimension(R.dimen.home_ex_layout_movies_row_vertical_space);
                    rows = new int[]{2, 4, 4};
                    topMargin = 0;
                    rowsArr = new androidx.leanback.widget.f0_2[]{
                            host.rowState.owner.rowOne, host.rowState.owner.rowTwo, host.rowState.owner.rowTwo
                    };
                    break;
            }
            final androidx.leanback.widget.f0_2[] rowsList = rowsArr;
            final int[] rowsArray = rows;
            final KindRowFactory owner = host.rowState.owner;
            // Three presenters, enough for the longest rows array, the default one with three
            // entries.
            final androidx.leanback.widget.k0_2[] mPresenters =
                    new androidx.leanback.widget.k0_2[]{
                            owner.listPresenter, owner.listPresenter, owner.listPresenter};

            owner.clearRows();
            // if the grid has some data, we should use animator to load
            if (owner.currentGrid.getAdapter() == null || owner.lastPosition == pos) {
                owner.lastPosition = pos;
                owner.clearRows();
                owner.currentGrid.setVerticalSpacing(vspace);
                owner.setMargin(topMargin);
                // set adapter to null
                owner.currentGrid.setAdapter(null);
                // load as normal
                q6.d_2 source = new z6.b_2<>(
                        new KindRowsLoader(owner, k, rowsArray, mPresenters, rowsList))
                        .h(50L, TimeUnit.MILLISECONDS)
                        .o(f7.a_2.c)
                        .k(p6.b_2.a());
                w6.d_2 task = new w6.d_2<>(
                        new DispatchingHandler(owner, 1),
                        v6.a_2.e,
                        v6.a_2.c);
                source.e(task);
                // Only the latest task is kept, replacing any earlier one.
                owner.loadTask = task;
            } else {
                // Stored, not applied: RowAdapterUpdater gives this margin to nextGrid when it
                // slides in.
                owner.topMargin = topMargin;
                owner.nextGrid.setVerticalSpacing(vspace);
                q6.d_2 source = new z6.b_2<>(
                        new KindRowsBuilder(owner, k, rowsArray, mPresenters, rowsList))
                        .h(50L, TimeUnit.MILLISECONDS)
                        .o(f7.a_2.c)
                        .k(p6.b_2.a());
                w6.d_2 task = new w6.d_2<>(
                        new RowAdapterUpdater(owner, pos),
                        v6.a_2.e,
                        v6.a_2.c);
                source.e(task);
                owner.loadTask = task;
            }
        }
    }

    /**
     * Hides the loading and error views and empties the grid. A null or empty channel cache leaves
     * the grid empty.
     */
    private void clear_cache(final KindRowFactory host, final int row) {
        host.clearRows();
        host.loadingView.setVisibility(View.GONE);
        host.errorView.setVisibility(View.GONE);
        host.topMargin = 0;
        host.setMargin(host.topMargin);
        // set adapter to null
        host.currentGrid.setAdapter(null);
        // load only when channels are cached
        final androidx.collection.g_2 chals = ChalCache.entries;
        if (null == chals || chals.isEmpty()) return;
        host.loadRow(true, row);
    }
}
