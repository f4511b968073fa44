/*
 * Extends QueryKeyHelper with a method override and two search flags, and builds the history and
 * favourite keys.
 */
package helpers;

import android.content.Context;

import app.query.QueryKeyHelper;

/**
 * The query of the details page: its page tag and method code, and the keys under which the
 * favourites and the history keep their movies (the keys the favourites/history page lists them by).
 */
public class QueryParams extends QueryKeyHelper {
    public String method;
    public boolean searchMode;
    public boolean voiceMode;

    @Override
    public String method() {
        // A null method field falls back to the inherited method().
        return method != null ? method : super.method();
    }

    public String historyKey(Context context) {
        // The key comes from a fresh QueryKeyHelper, so neither this query's fields nor context
        // affect it.
        return new QueryKeyHelper().getHistoryQueryKey(null);
    }

    public String favKey(Context context) {
        return new QueryKeyHelper().getFavQueryKey(null);
    }
}
