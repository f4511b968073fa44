/*
 * Deletes one movie from favourites storage (mode 2) or history storage (mode 1). It then removes
 * the movie's row from the FavHistoryFragment list and shifts later positions up by one. The
 * observable completes without emitting.
 */
package app.home;

import com.vod.db.cls.VodTagDBMgr;
import com.vod.db.datas.VodMovie;

import java.util.Objects;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class MovieRemover implements ObservableOnSubscribe<int[]> {

    public final FavHistoryFragment fragment;
    public final int mode;
    public final int position;
    public final VodMovie movie;

    public MovieRemover(FavHistoryFragment _fragment,
                        int _mode,
                        int _pos,
                        VodMovie _mov) {
        fragment = _fragment;
        mode = _mode;
        position = _pos;
        movie = _mov;
    }

    @Override
    public void subscribe(ObservableEmitter<int[]> emitter) {
        Objects.toString(movie);

        // Other mode values skip the database delete but still remove the row from the list.
        if (2 == mode) {
            VodTagDBMgr.Ins().deleteFavMovie(movie.getVodId());
        }
        else if (1 == mode) {
            VodTagDBMgr.Ins().deleteHistoryMovie(movie.getVodId());
        }

        fragment.positionByMovieId.remove(Integer.valueOf(movie.getVodId()));

        // position must be the movie's current adapter index. Removing index 2 moves the entries
        // at 3 and 4 to 2 and 3.
        fragment.movieAdapter.removeItems(position, 1);
        fragment.shiftPositions(position + 1, -1);

        if (!emitter.isDisposed()) {
            emitter.onComplete();
        }
    }
}
