/*
 * Ignores its input and runs the search fragment's movie scan with the top activity, the
 * fragment's context and its current page parameters, returning the scan result.
 */
package app.home;

import act.ActManager;
import io.reactivex.functions.Function;

public final class MovieScanMapper implements Function {
    public final SearchFragment owner;

    public MovieScanMapper(SearchFragment fragment) {
        owner = fragment;
    }

    @Override
    public final Object apply(Object ignored) {
        return owner.tagHelper.scanMovies(
                ActManager.getTopActivity(), owner.getContext(), owner.pageParams);
    }
}
