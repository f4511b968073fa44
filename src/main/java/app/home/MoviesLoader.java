/*
 * Loads the favourites (type 2) or history (type 1) movies for a FavHistoryFragment and emits them
 * in a new ArrayObjectAdapter. It sets the presenter's description format for the tab, computes
 * lastRowStart and replaces the fragment's movieAdapter. It writes tabType and clears
 * positionByMovieId before it queries.
 */
package app.home;

import androidx.leanback.widget.ArrayObjectAdapter;

import com.timi.tv.s703.mkcp.R;
import com.vod.db.cls.VodTagDBMgr;
import com.vod.db.datas.VodMovie;

import java.util.List;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class MoviesLoader implements ObservableOnSubscribe<ArrayObjectAdapter> {
    public final FavHistoryFragment fragment;
    public final int tabType;

    public MoviesLoader(final FavHistoryFragment f, final int type) {
        fragment = f;
        tabType = type;
    }

    @Override
    public void subscribe(ObservableEmitter<ArrayObjectAdapter> emitter) {
        // When the grid already shows items for this same tab, it completes without querying
        // again.
        if(0 < fragment.gridView.getChildCount() && fragment.tabType == tabType) {
            emitter.onComplete();
            return;
        }

        fragment.positionByMovieId.clear();
        fragment.tabType = tabType;

        List<VodMovie> results = null;
        VodTagDBMgr mgr = VodTagDBMgr.Ins();
        switch (tabType) {
            // Any other type queries nothing and emits an empty adapter.
            case 2:
                results = mgr.queryFavMovies();
                if(null != fragment.moviePresenter){
                    fragment.moviePresenter.descFormatRes = R.string.fav_history_page_fav_play_pos_fmt;
                }
                break;
            case 1:
                results = mgr.queryHistoryMovies();
                if(null != fragment.moviePresenter) {
                    fragment.moviePresenter.descFormatRes = R.string.fav_history_page_history_play_pos_fmt;
                }
                break;
        }

        // Index of the first item in the last row of a five-column grid
        int count = null == results ? 0 : results.size();
        int row = count > 0 ? count / 5 : 0;
        // For example, 12 items give row 2 and 12 % 5 = 2, so lastRowStart is 10; 10 items give
        // row 2, dropped to 1, so lastRowStart is 5; 0 items give 0.
        row = 0 == count % 5 ? Math.max(0, row - 1) : row;
        fragment.lastRowStart = row * 5;

        // After disposal, movieAdapter keeps its earlier value.
        if(!emitter.isDisposed()) {
            fragment.movieAdapter = new ArrayObjectAdapter(fragment.moviePresenter);

            if(null != results) {
                fragment.movieAdapter.addAll(0, results);
            }
            emitter.onNext(fragment.movieAdapter);
            emitter.onComplete();
        }
    }
}
