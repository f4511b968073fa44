/*
 * Wraps MovieScanner's blocking scan in an Observable that runs the scan when subscribed to and
 * emits its one list result.
 */
package com.vod.utils;

import android.content.Context;

import app.query.QueryKeyHelper;

import com.vod.db.datas.VodMovie;

import io.reactivex.Observable;

import java.util.List;

import scan.MovieScanner;

/** The search page's content scan: hands on to MovieScanner, as one emission for the page's flatMap. */
public class VodTagHelper {

    public Observable<List<VodMovie>> scanMovies(Object topActivity, Context context, QueryKeyHelper params) {
        // fromCallable runs the scan on the subscribing thread unless a scheduler is given, and a
        // null result becomes an error signal, not an item.
        return Observable.fromCallable(() -> MovieScanner.getInstance().scanMovies(topActivity, context, params));
    }
}
