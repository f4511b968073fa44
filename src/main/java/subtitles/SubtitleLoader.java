/*
 * A lazily created singleton holding one OkHttpClient. get performs a blocking GET on the caller's
 * thread and returns the body as text.
 */
package subtitles;

import java.io.IOException;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The one HTTP client that the subtitle requests of the details page share. */
public final class SubtitleLoader {
    private static SubtitleLoader instance;
    public final OkHttpClient client = new OkHttpClient();

    public static synchronized SubtitleLoader getInstance() {
        if (instance == null) {
            instance = new SubtitleLoader();
        }
        return instance;
    }

    /** The body of a GET of url with the headers; an HTTP error fails. */
    public String get(String url, Map<String, String> headers) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        // Null means no extra headers; each entry is added with addHeader.
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                builder.addHeader(e.getKey(), e.getValue());
            }
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            // A non-2xx status throws IOException with the URL and code. Try-with-resources still
            // closes the response in that case.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException(url + ": HTTP " + response.code());
            }
            return response.body().string();
        }
    }
}
