/*
 * Stand-in for ijkplayer's IjkMediaPlayer (native FFmpeg player, not served): a renderer stand-in.
 * It opens the data source (HTTP through the format option http_proxy when one is set, or any URL
 * scheme Java reads), so a bad URL or a proxy that isn't running fails with onError as it would;
 * reads an HLS playlist for its tracks and, when the playlist ends, its duration; reports prepared;
 * keeps play/pause/seek/position by the clock, a seek while prepared reporting buffering start and
 * then end as a network player's does. It decodes and draws nothing, and loads no native library.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkMediaFormat;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

/**
 * Plays nothing: a background thread reads the source, and then the main looper's handler marks
 * the player prepared, while position and completion come from the clock.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    private static final int MAX_READ = 1 << 20;
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, String> formatOptions = new HashMap<>();
    private String dataSource;
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;
    private OnInfoListener onInfo;
    private volatile boolean released;
    private boolean prepared;
    private boolean playing;
    private boolean renderingStarted;
    private long durationMs;
    private long positionMs;
    private long anchorMs;
    private float speed = 1.0F;
    private ITrackInfo[] tracks = new ITrackInfo[0];
    private int selectedAudioTrack = -1;
    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            playing = false;
            if (onCompletion != null) onCompletion.onCompletion(IjkMediaPlayer.this);
        }
    };

    /**
     * The body is empty here, while ijkplayer's loadLibrariesOnce loads the player's native
     * libraries.
     */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    /** Only the format category is read: its http_proxy (http://HOST:PORT) carries the HTTP requests. */
    public void setOption(int category, String name, String value) {
        // Options of other categories are dropped here, while ijkplayer passes options of every
        // category to its native player.
        if (category == OPT_CATEGORY_FORMAT) formatOptions.put(name, value);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        if (uri == null) throw new IOException("no data source");
        dataSource = uri.toString();
        updateHeader(headers);
    }

    @Override
    public void updateHeader(Map<String, String> headers) {
        if (headers != null) this.headers.putAll(headers);
    }

    @Override
    public void prepareAsync() {
        final String source = dataSource;
        final Map<String, String> requestHeaders = new HashMap<>(headers);
        final String httpProxy = formatOptions.get("http_proxy");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = open(source, requestHeaders, httpProxy);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onOpened(body);
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!released && onError != null) {
                                onError.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                            }
                        }
                    });
                }
            }
        }, "ijk-standin-open").start();
    }

    private static String open(String source, Map<String, String> requestHeaders, String httpProxy) throws IOException {
        if (source == null) throw new IOException("no data source");
        URL url = new URL(source);
        URL proxy = httpProxy == null || !url.getProtocol().startsWith("http") ? null : new URL(httpProxy);
        URLConnection connection = proxy == null ? url.openConnection()
                : url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.getHost(), proxy.getPort())));
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (connection instanceof HttpURLConnection) {
            int code = ((HttpURLConnection) connection).getResponseCode();
            if (code >= 400) throw new IOException("HTTP " + code + " for " + source);
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while (out.size() < MAX_READ && (n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }

    private void onOpened(String body) {
        if (released) return;
        readPlaylist(body);
        prepared = true;
        if (onPrepared != null) onPrepared.onPrepared(this);
    }

    /** Tracks and duration from an HLS playlist; any other stream has one video and one audio track. */
    private void readPlaylist(String body) {
        List<ITrackInfo> found = new ArrayList<>();
        found.add(new IjkTrackInfo(ITrackInfo.MEDIA_TRACK_TYPE_VIDEO, new IjkMediaFormat()));
        double seconds = 0;
        boolean ended = false;
        boolean isPlaylist = body.startsWith("#EXTM3U");
        for (String line : body.split("\r?\n")) {
            if (!isPlaylist) break;
            if (line.startsWith("#EXT-X-MEDIA:") && line.contains("TYPE=AUDIO")) {
                IjkMediaFormat format = new IjkMediaFormat();
                Matcher m = ATTRIBUTE.matcher(line.substring("#EXT-X-MEDIA:".length()));
                while (m.find()) format.attributes.put(m.group(1), m.group(2).replace("\"", ""));
                found.add(new IjkTrackInfo(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO, format));
            } else if (line.startsWith("#EXTINF:")) {
                String value = line.substring("#EXTINF:".length()).split(",")[0].trim();
                try {
                    seconds += Double.parseDouble(value);
                } catch (NumberFormatException ignored) {
                }
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                ended = true;
            }
        }
        if (found.size() == 1) found.add(new IjkTrackInfo(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO, new IjkMediaFormat()));
        tracks = found.toArray(new ITrackInfo[0]);
        selectedAudioTrack = 1;
        durationMs = ended ? Math.round(seconds * 1000) : 0;
    }

    @Override
    public void start() {
        if (!prepared || playing || released) return;
        playing = true;
        anchorMs = SystemClock.uptimeMillis();
        scheduleCompletion();
        if (!renderingStarted && onInfo != null) {
            renderingStarted = true;
            onInfo.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }
    }

    @Override
    public void pause() {
        positionMs = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completion);
    }

    @Override
    public void stop() {
        // Here stop only pauses and keeps the position, while ijkplayer's stop halts the native
        // player.
        pause();
    }

    @Override
    public void release() {
        released = true;
        playing = false;
        prepared = false;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void seekTo(long msec) {
        positionMs = durationMs > 0 ? Math.max(0, Math.min(msec, durationMs)) : Math.max(0, msec);
        anchorMs = SystemClock.uptimeMillis();
        scheduleCompletion();
        // A network player buffers around a seek: it reports the start and then the end.
        if (prepared) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!released && onInfo != null) onInfo.onInfo(IjkMediaPlayer.this, MEDIA_INFO_BUFFERING_START, 0);
                    if (!released && onInfo != null) onInfo.onInfo(IjkMediaPlayer.this, MEDIA_INFO_BUFFERING_END, 0);
                }
            });
        }
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (playing && durationMs > 0) {
            handler.postDelayed(completion, (long) ((durationMs - positionMs) / speed));
        }
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getCurrentPosition() {
        long pos = positionMs;
        if (playing) pos += (long) ((SystemClock.uptimeMillis() - anchorMs) * speed);
        return durationMs > 0 ? Math.min(pos, durationMs) : pos;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    /**
     * The body is empty and the volume is ignored, while ijkplayer sets the native player's
     * volume.
     */
    @Override
    public void setVolume(float left, float right) {
    }

    @Override
    public void setSpeed(float speed) {
        positionMs = getCurrentPosition();
        anchorMs = SystemClock.uptimeMillis();
        this.speed = speed > 0 ? speed : 1.0F;
        scheduleCompletion();
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        return tracks;
    }

    /**
     * Here only the audio selection is reported, so any other type gives -1, while ijkplayer also
     * reports the selected video and timed-text tracks.
     */
    public int getSelectedTrack(int trackType) {
        return trackType == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO ? selectedAudioTrack : -1;
    }

    public void selectTrack(int track) {
        if (track >= 0 && track < tracks.length && tracks[track].getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
            selectedAudioTrack = track;
        }
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfo = listener;
    }
}
