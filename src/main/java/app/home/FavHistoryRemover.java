/*
 * Applies an add or remove change, passed in a Bundle, to the favourites list (mode 2) or the
 * history list (mode 1) of a FavHistoryFragment. subscribe picks the Bundle keys for the mode and
 * removes any existing row for the movie. When the add flag is true, it puts the movie back at the
 * head with a query key. positionByMovieId and movieAdapter are kept in step through
 * shiftPositions. The observable emits no items and only completes.
 */
package app.home;

import android.os.Bundle;
import android.text.TextUtils;

import com.vod.db.datas.VodMovie;

import java.util.Objects;

import app.query.QueryKeyHelper;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class FavHistoryRemover implements ObservableOnSubscribe<int[]> {

    public final FavHistoryFragment fragment;
    public final int mode;
    public final Bundle args;

    public FavHistoryRemover(FavHistoryFragment _fragment,
                             int _mode,
                             Bundle _args) {
        fragment = _fragment;
        mode = _mode;
        args = _args;
    }

    @Override
    public void subscribe(ObservableEmitter<int[]> _emitter) {
        VodMovie _mov;
        String _addDelField;
        String _addField;
        String _movField;
        String _queryKey;

        if (2 == mode) {
            _addDelField = "KEY_FAV_ADD_DEL";
            _addField = _addDelField;
            _movField = "KEY_FAV_MOVIE";
            // Without the add/del key, the fields are nulled, so the emptiness check below
            // completes without changing the list.
            if (!args.containsKey(_addDelField)) {
                _queryKey = null;
                _addField = null;
                _movField = null;
            }
            else {
                _queryKey = new QueryKeyHelper().getFavQueryKey(fragment.getQueryParams());
            }
        }
        else if (1 == mode) {
            _addDelField = "KEY_HISTORY_ADD_DEL";
            _addField = _addDelField;
            _movField = "KEY_HISTORY_MOVIE";
            if (!args.containsKey(_addDelField)) {
                _queryKey = null;
                _addField = null;
                _movField = null;
            }
            else {
                _queryKey = new QueryKeyHelper().getHistoryQueryKey(fragment.getQueryParams());
            }
        }
        else {
            _queryKey = null;
            _addField = null;
            _movField = null;
        }

        // A null or empty field means an unknown mode or a missing key; only onComplete() is called.
        if (TextUtils.isEmpty(_addField)) {
            if (!_emitter.isDisposed()) {
                _emitter.onComplete();
            }
            return;
        }

        _mov = (VodMovie) args.getParcelable(_movField);

        boolean _add = args.getBoolean(_addField);

        int _movieId, _position;

        // A null movie maps to id -1. That id is matched only if the map holds a -1 key.
        _movieId = (null == _mov) ? -1 : _mov.getVodId();

        if (fragment.positionByMovieId.containsKey(_movieId)) {
            _position = fragment.positionByMovieId.get(_movieId).intValue();
        }
        else _position = -1;

        Objects.toString(_mov);

        // Removal drops the map entry, removes the row, and shifts later entries up. For example,
        // removing position 3 moves the entries at 4 and 5 to 3 and 4.
        if (_position >= 0) {
            fragment.positionByMovieId.remove(Integer.valueOf(_movieId));

            fragment.movieAdapter.removeItems(_position, 1);
            fragment.shiftPositions(_position + 1, -1);
        }

        // new movie added from another list
        if (_add && null != _mov) {
            // The query key is built from the fragment's current query params for this mode.
            _mov.setQueryKey(_queryKey);

            // The movie is inserted at the head, and the adapter reports one item inserted at 0.
            fragment.movieAdapter.add(0, _mov);
            // The shift must run before put. Existing entries move from 0, 1 to 1, 2, and then the
            // new entry takes 0 without being shifted itself.
            fragment.shiftPositions(0, 1);
            fragment.positionByMovieId.put(_movieId, 0);
        }

        if (!_emitter.isDisposed()) {
            _emitter.onComplete();
        }
    }
}
