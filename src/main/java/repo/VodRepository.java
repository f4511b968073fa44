/*
 * One lazily created repository shares an OkHttp client, a Gson parser and the per-movie details
 * cache across calls. fetchDetail is the only network path and fills the cache. scanVODTagDetail
 * always fetches, while scanPlayUrl uses the cached details and fetches only when none are kept.
 * Each Observable does its work in fromCallable, so nothing runs until subscription and failures
 * arrive as onError. No scheduler is set here.
 */
package repo;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.linklib.utils.HostUtil;
import com.vod.db.cls.VodTagDBMgr;
import com.vod.db.datas.VODDetail;
import com.vod.db.datas.VODPlayUrl;
import com.vod.db.datas.VodMovie;

import config.AppConfig;
import helpers.QueryParams;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The details page's data: a movie's details and episodes from the content server
 * (GET {vod host}/vod/detail?vod_id=ID, a VODDetail as JSON), the episode to play with the position
 * kept for it, and the watch history in the local store.
 */
public final class VodRepository {
    public static final String DETAIL_PATH = "/vod/detail";
    private static VodRepository instance;

    public final OkHttpClient client = new OkHttpClient();
    public final Gson gson = new Gson();
    /** The last details fetched for each movie, so an episode change does not fetch them again. */
    public final Map<Integer, VODDetail> details = new ConcurrentHashMap<>();

    public static synchronized VodRepository getInstance() {
        if (instance == null) {
            instance = new VodRepository();
        }
        return instance;
    }

    /** Records the movie (its episode and position) as the latest play in the history. */
    public Observable<VodMovie> saveHistory(Context context, VodMovie movie) {
        return Observable.fromCallable(() -> {
            VodTagDBMgr.Ins().insertHistoryMovie(movie);
            return movie;
        });
    }

    /** The movie's details from the content server. */
    public Observable<VODDetail> scanVODTagDetail(AppConfig config, Context context, VodMovie movie, QueryParams params) {
        return Observable.fromCallable(() -> fetchDetail(config.getHeaders(context, false), movie.getVodId()));
    }

    /**
     * The episode at the movie's playPos, with the position kept for it (0 when none). Fails when
     * the movie has no such episode.
     */
    public Observable<VODPlayUrl> scanPlayUrl(VodMovie movie) {
        return Observable.fromCallable(() -> {
            int vodId = movie.getVodId();
            VODDetail detail = details.get(vodId);
            if (detail == null) {
                detail = fetchDetail(AppConfig.getInstance().getHeaders(null, false), vodId);
            }
            List<VODPlayUrl> urls = detail.getPlayUrls();
            int pos = movie.getPlayPos();
            // For a detail with 3 episodes, playPos 3 fails with "no episode 3 for vod" and the
            // id, delivered as onError.
            if (pos < 0 || pos >= urls.size()) {
                throw new IOException("no episode " + pos + " for vod " + vodId);
            }
            VODPlayUrl url = urls.get(pos);
            url.setVodId(vodId);
            // Kept progress is looked up by movie and episode URL, so each episode keeps its own
            // position.
            VODPlayUrl kept = VodTagDBMgr.Ins().queryCachePlayUrl(vodId, url.getUrl());
            url.setPlayProgress(kept == null ? 0 : kept.getPlayProgress());
            return url;
        });
    }

    /** A path the server gave, made absolute against host; absolute addresses stay as they are. */
    public String makeAbsUrl(String host, String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        // All trailing slashes of host are dropped and exactly one joins the path: host H// with
        // url a/b, or with /a/b, both give H/a/b.
        return host.replaceAll("/+$", "") + (url.startsWith("/") ? url : "/" + url);
    }

    public VODDetail fetchDetail(Map<String, String> headers, int vodId) throws IOException {
        Request.Builder builder = new Request.Builder()
                .url(HostUtil.Ins().getCurVodHost() + DETAIL_PATH + "?vod_id=" + vodId);
        for (Map.Entry<String, String> e : headers.entrySet()) {
            builder.addHeader(e.getKey(), e.getValue());
        }
        // try-with-resources closes the response on every path, including the throws below.
        try (Response response = client.newCall(builder.build()).execute()) {
            // A non-2xx status such as 404 becomes an IOException naming the code.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("detail of vod " + vodId + ": HTTP " + response.code());
            }
            // Gson returns null for an empty body, which the check below turns into an
            // IOException.
            VODDetail detail = gson.fromJson(response.body().string(), VODDetail.class);
            if (detail == null) {
                throw new IOException("detail of vod " + vodId + ": empty");
            }
            // Only successful parses are cached; a failure leaves any earlier entry for the movie
            // in place.
            details.put(vodId, detail);
            return detail;
        }
    }
}
