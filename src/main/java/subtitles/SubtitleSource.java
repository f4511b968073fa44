/*
 * Runs on the subscribing thread. It checks the language, builds the URL from the current VOD host
 * and fetches it through the shared SubtitleLoader with the given headers. It then parses the body
 * into SubInfo and passes subUrl with the host through VodRepository.makeAbsUrl before emitting.
 */
package subtitles;

import android.content.Context;
import android.text.TextUtils;

import app.subtitle.SubInfo;

import com.google.gson.Gson;
import com.linklib.utils.HostUtil;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.net.URLEncoder;
import java.util.Map;

import repo.VodRepository;

/**
 * The subtitle of one episode in one language from the content server
 * (GET {vod host}/vod/subtitle?vod_id=ID&amp;ep=N&amp;lang=L, a SubInfo as JSON), its file address made
 * absolute. Emits it once; a movie or language without one fails.
 */
public final class SubtitleSource implements ObservableOnSubscribe<SubInfo> {
    public static final String PATH = "/vod/subtitle";
    public final String language;
    public final int episode;
    public final int vodId;
    public final Context context;
    public final Map<String, String> headers;

    public SubtitleSource(String language, int episode, int vodId, Context context, Map<String, String> headers) {
        this.language = language;
        this.episode = episode;
        this.vodId = vodId;
        this.context = context;
        this.headers = headers;
    }

    @Override
    public void subscribe(ObservableEmitter<SubInfo> emitter) throws Exception {
        // A missing language throws before any network call. An exception thrown from subscribe
        // reaches the subscriber as onError.
        if (TextUtils.isEmpty(language)) {
            throw new IllegalStateException("no subtitle language for vod " + vodId);
        }
        String host = HostUtil.Ins().getCurVodHost();
        // Only the language is URL-encoded. Vod 12, episode 3 and language "en" give
        // host/vod/subtitle?vod_id=12&ep=3&lang=en.
        String url = host + PATH + "?vod_id=" + vodId + "&ep=" + episode + "&lang=" + URLEncoder.encode(language, "UTF-8");
        SubInfo sub = new Gson().fromJson(SubtitleLoader.getInstance().get(url, headers), SubInfo.class);
        // Gson returns null for an empty body, so a null result and an empty subUrl fail the same
        // way.
        if (sub == null || TextUtils.isEmpty(sub.subUrl)) {
            throw new IllegalStateException("no subtitle " + language + " for vod " + vodId + " episode " + episode);
        }
        sub.subUrl = VodRepository.getInstance().makeAbsUrl(host, sub.subUrl);
        // Nothing is emitted after disposal, though the request has already run.
        if (!emitter.isDisposed()) {
            emitter.onNext(sub);
            emitter.onComplete();
        }
    }
}
