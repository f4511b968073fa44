/*
 * Maps a VodMovie to the page's result bundle, flagging a history change and storing the movie
 * under a fixed key. The same bundle is mutated and returned on each call, so a later call
 * overwrites the stored movie.
 */
package app.home;

import com.vod.db.datas.VodMovie;

import io.reactivex.functions.Function;

public final class HistoryMovieMapper implements Function {
    public final MovieDetailsPage.HistoryTracker owner;

    public HistoryMovieMapper(MovieDetailsPage.HistoryTracker tracker) {
        owner = tracker;
    }

    @Override
    public final Object apply(Object o) {
        final VodMovie mov = (VodMovie) o;
        owner.page.resultBundle.putBoolean("KEY_HISTORY_ADD_DEL", true);
        owner.page.resultBundle.putParcelable("KEY_HISTORY_MOVIE", mov);
        return owner.page.resultBundle;
    }
}
