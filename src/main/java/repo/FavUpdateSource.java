/*
 * Changes the favourites store on the thread that subscribes, then emits the same movie once and
 * completes.
 */
package repo;

import android.content.Context;

import com.vod.db.cls.VodTagDBMgr;
import com.vod.db.datas.VodMovie;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Adds the movie to the favourites (stamped with the time now) or removes it, then emits it.
 */
public final class FavUpdateSource implements ObservableOnSubscribe<VodMovie> {
    public final boolean favorite;
    public final VodMovie movie;
    public final Context context;

    public FavUpdateSource(boolean favorite, VodMovie movie, Context context) {
        this.favorite = favorite;
        this.movie = movie;
        this.context = context;
    }

    @Override
    public void subscribe(ObservableEmitter<VodMovie> emitter) {
        if (favorite) {
            // The store changes even when the subscriber has already disposed; only the emissions
            // are skipped. A store exception thrown here ends subscribe without emitting.
            VodTagDBMgr.Ins().insertFavMovie(movie);
        } else {
            VodTagDBMgr.Ins().deleteFavMovie(movie.getVodId());
        }
        if (!emitter.isDisposed()) {
            emitter.onNext(movie);
            emitter.onComplete();
        }
    }
}
