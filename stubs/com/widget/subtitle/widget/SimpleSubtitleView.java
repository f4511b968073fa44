/*
 * Stand-in for the SimpleSubtitleView of com.widget.subtitle (not served): loads an SRT or WebVTT
 * subtitle file from the SubInfo's URL (http or file), and while a player is handed to its engine
 * shows the cue for the player's position, refreshing on message 2184.
 */
package com.widget.subtitle.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import app.subtitle.SubInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class SimpleSubtitleView extends TextView {
    public static final int MSG_REFRESH = 2184;
    private static final Pattern TIMING = Pattern.compile(
            "(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})\\s*-->\\s*(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})");

    public final Engine engine = new Engine();
    private Drawable backupBackground;

    public SimpleSubtitleView(Context context) {
        super(context);
    }

    public SimpleSubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackupBackground(Drawable background) {
        backupBackground = background;
    }

    /** Shows no subtitle when path is null. */
    public void setSubtitle(String path) {
        engine.load(path);
    }

    public void setSubtitlePath(SubInfo sub) {
        setSubtitle(sub == null ? null : sub.subUrl);
    }

    private void show(String text) {
        if (!text.contentEquals(getText())) {
            setText(text);
            setBackground(text.isEmpty() ? null : backupBackground);
        }
    }

    static List<long[]> timings(String body, List<String> texts) {
        List<long[]> cues = new ArrayList<>();
        String[] lines = body.replace("\r", "").split("\n");
        for (int i = 0; i < lines.length; i++) {
            Matcher m = TIMING.matcher(lines[i]);
            if (!m.find()) continue;
            StringBuilder text = new StringBuilder();
            while (i + 1 < lines.length && !lines[i + 1].trim().isEmpty()) {
                if (text.length() > 0) text.append('\n');
                text.append(lines[++i].replaceAll("<[^>]*>", ""));
            }
            cues.add(new long[]{millis(m, 1), millis(m, 5)});
            texts.add(text.toString());
        }
        return cues;
    }

    private static long millis(Matcher m, int g) {
        return ((Long.parseLong(m.group(g)) * 60 + Long.parseLong(m.group(g + 1))) * 60
                + Long.parseLong(m.group(g + 2))) * 1000 + Long.parseLong(m.group(g + 3));
    }

    /** Loads the cues and follows the player handed to it. */
    public final class Engine {
        public IMediaPlayer mediaPlayer;
        public Handler handler;
        private List<long[]> cues = new ArrayList<>();
        private List<String> texts = new ArrayList<>();
        private int generation;

        void load(final String path) {
            final int loadId = ++generation;
            cues = new ArrayList<>();
            texts = new ArrayList<>();
            if (handler != null) handler.removeMessages(MSG_REFRESH);
            show("");
            if (path == null) return;
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == MSG_REFRESH) refresh();
                    }
                };
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<String> loadedTexts = new ArrayList<>();
                    List<long[]> loaded;
                    try {
                        loaded = timings(read(path), loadedTexts);
                    } catch (IOException e) {
                        loaded = new ArrayList<>();
                    }
                    final List<long[]> result = loaded;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loadId != generation) return;
                            cues = result;
                            texts = loadedTexts;
                            refresh();
                        }
                    });
                }
            }, "subtitle-load").start();
        }

        private String read(String path) throws IOException {
            String spec = path.contains("://") ? path : "file://" + path;
            try (InputStream in = new URL(spec).openStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                return out.toString("UTF-8");
            }
        }

        void refresh() {
            String text = "";
            if (mediaPlayer != null) {
                long pos = mediaPlayer.getCurrentPosition();
                for (int i = 0; i < cues.size(); i++) {
                    if (pos >= cues.get(i)[0] && pos <= cues.get(i)[1]) {
                        text = texts.get(i);
                        break;
                    }
                }
            }
            show(text);
            if (!cues.isEmpty()) handler.sendEmptyMessageDelayed(MSG_REFRESH, 200);
        }
    }
}
