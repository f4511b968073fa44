/*
 * Builds the list URL from a QueryKeyHelper and fetches one page over the direct OkHttp client. It
 * parses the JSON with Gson into VodMovie objects and stores them through VodTagDBMgr. scanMovies
 * drives this path and changes the query it is given: it resets a dirty query's paging fields
 * before urlOf reads them, then writes the paging results back. The singleton holds no changing
 * state of its own, so all paging state lives in the query.
 */
package scan;

import android.content.Context;

import app.query.QueryKeyHelper;

import com.example.MkcpPlayer.network.NetworkModule;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.linklib.utils.HostUtil;
import com.vod.db.cls.VodTagDBMgr;
import com.vod.db.datas.VodMovie;
import com.vod.helpers.KindHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The content API's movie scan: asks the VOD host for one page of the movies a query names
 * (GET /vod/list with the method, page, size, sort, keyword, language and each filter field), keeps
 * them in the local store under the query's key, and writes back into the query how many movies
 * the pages up to this one hold (totalCount, total) and the server's page count (pageCount,
 * pageLimit; maxPage is the last page counted from 0). A query marked dirty is new and starts from
 * its first page. Runs on the caller's thread; a failed request throws.
 */
public final class MovieScanner {
    public static final String LIST_PATH = "/vod/list";
    public static final String KINDS_PATH = "/vod/kinds";
    private static final MovieScanner INSTANCE = new MovieScanner();
    private static final Gson GSON = new Gson();

    private MovieScanner() {
    }

    public static MovieScanner getInstance() {
        return INSTANCE;
    }

    /**
     * The page a query asks for, from 1: pageIndex counts from 1 (voice results); pageNo and
     * currentPage count the pages after the first, from 0 (kind browser, search).
     */
    public static int pageOf(QueryKeyHelper q) {
        if (q.pageIndex > 0) return q.pageIndex;
        // Example: pageIndex 0, pageNo 2, currentPage 0 gives page 3. A positive pageIndex wins
        // over both counters.
        return Math.max(q.pageNo, q.currentPage) + 1;
    }

    public HttpUrl urlOf(QueryKeyHelper q) {
        HttpUrl.Builder url = HttpUrl.get(HostUtil.Ins().getCurVodHost()).newBuilder()
                .encodedPath(LIST_PATH)
                .addQueryParameter("page", String.valueOf(pageOf(q)));
        if (q.method() != null) url.addQueryParameter("method", q.method());
        if (q.pageSize > 0) url.addQueryParameter("size", String.valueOf(q.pageSize));
        // sortMode takes precedence. sortOrder is sent only when sortMode is 0, and no sort
        // parameter is sent when both are 0.
        int sort = q.sortMode != 0 ? q.sortMode : q.sortOrder;
        if (sort != 0) url.addQueryParameter("sort", String.valueOf(sort));
        if (q.topic != null) url.addQueryParameter("topic", q.topic);
        if (q.kind != null) url.addQueryParameter("topic_id", q.kind);
        if (q.keyword != null && !q.keyword.isEmpty()) url.addQueryParameter("keyword", q.keyword);
        if (q.language != null && !q.language.isEmpty()) url.addQueryParameter("language", q.language);
        // The search type uses the same precedence: searchType first, then type, and it is left
        // out when both are 0.
        int type = q.searchType != 0 ? q.searchType : q.type;
        if (type != 0) url.addQueryParameter("search_type", String.valueOf(type));
        // Each filter field becomes one parameter with its values joined by commas, so ["a", "b"]
        // becomes "a,b". An empty list sends an empty value.
        for (Map.Entry<String, List<String>> e : q.params.entrySet()) {
            url.addQueryParameter(e.getKey(), String.join(",", e.getValue()));
        }
        // the voice query: spoken name (title), or name, director and actor
        if (q.voiceCfg != null) {
            // The request type is always sent for a voice query; the two name fields are sent only
            // when set.
            url.addQueryParameter("voice_request_type", String.valueOf(q.voiceCfg.getVoiceRequestType()));
            if (q.voiceCfg.getSearchName() != null) url.addQueryParameter("search_name", q.voiceCfg.getSearchName());
            if (q.voiceCfg.getSearchNameDirectorActor() != null) {
                url.addQueryParameter("search_name_director_actor", q.voiceCfg.getSearchNameDirectorActor());
            }
        }
        return url.build();
    }

    private static String get(HttpUrl url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = NetworkModule.INSTANCE.getDirectClient().newCall(request).execute()) {
            // Any non-2xx status throws an IOException carrying the path and status code.
            // Try-with-resources closes the response on every path.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException(url.encodedPath() + " " + response.code());
            }
            return response.body().string();
        }
    }

    /** The server's kinds (GET /vod/kinds) into KindHelper, as the login keeps them. */
    public void scanKinds() throws IOException {
        // A failed request throws before KindHelper is touched, so the previous kinds stay in
        // place.
        KindHelper.Ins().update(get(HttpUrl.get(HostUtil.Ins().getCurVodHost()).newBuilder().encodedPath(KINDS_PATH).build()));
    }

    public List<VodMovie> scanMovies(Object topActivity, Context context, QueryKeyHelper q) throws IOException {
        // a new query (the search marks it dirty) starts from its first page
        if (q.dirty) {
            // This must run before urlOf, because pageOf reads pageNo and currentPage. pageIndex
            // is not reset, so a query paged by pageIndex keeps its page.
            q.currentPage = q.pageNo = 0;
            q.dirty = false;
        }
        JsonObject root = GSON.fromJson(get(urlOf(q)), JsonObject.class);
        int total = root.has("total") ? root.get("total").getAsInt() : 0;
        // The page size falls back to the total, at least 1, so the division below never sees
        // zero. A missing total with no pageSize gives size 1 and 0 pages.
        int size = q.pageSize > 0 ? q.pageSize : Math.max(1, total);
        // Ceiling division: total 45 with pageSize 20 gives (45 + 19) / 20 = 3 pages, so maxPage
        // is 2.
        q.pageCount = q.pageLimit = (total + size - 1) / size;
        // the last page in the pages' own count from 0
        q.maxPage = Math.max(0, q.pageCount - 1);
        // Compares the 1-based page with the page count: page 2 of 3 gives true, page 3 of 3 gives
        // false.
        q.hasMore = pageOf(q) < q.pageCount;
        // Every movie of the page carries the query's key, the same key the first page clears
        // under.
        String key = q.build();
        List<VodMovie> movies = new ArrayList<>();
        // A response without a movies array yields an empty page instead of failing.
        JsonArray list = root.has("movies") ? root.getAsJsonArray("movies") : new JsonArray();
        for (JsonElement e : list) {
            VodMovie m = GSON.fromJson(e, VodMovie.class);
            m.setQueryKey(key);
            movies.add(m);
        }
        // the movies the page holds once this one is added: the grids page on DOWN near its end
        q.totalCount = q.total = (pageOf(q) - 1) * size + movies.size();
        // The first page clears the rows stored under this key before inserting, so a repeated
        // query does not pile up old movies. Later pages append.
        if (pageOf(q) <= 1) {
            VodTagDBMgr.Ins().clearMoviesDatas(key);
        }
        VodTagDBMgr.Ins().insertMovies(movies);
        return movies;
    }
}
