/*
 * Drives one IjkMediaPlayer at a time behind play controls. setVideoPath parses the address, and
 * openVideo releases any old player, builds a new one with listeners, routes it through the local
 * proxy and prepares it asynchronously. currentState follows what the player has reached, while
 * targetState records what callers asked for, so a start() called while still preparing is carried
 * out by the prepared callback. Speed and mute live in fields and are set again on each new
 * player, and the control and query calls reach the player only once isInPlaybackState allows.
 */
package com.models.vod.views.medias;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.example.MkcpPlayer.network.ProxyRuntime;
import com.timi.tv.s703.mkcp.R;

import java.io.IOException;
import java.util.Map;

import helpers.PlayerSettings;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * The video view the VOD and live pages play through: it opens a path in an ijk media player,
 * keeps the player's state and the state asked for, and shows the render view sized by the stored
 * aspect ratio.
 */
public class IjkVideoView extends FrameLayout {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Null before the first open and after release; each openVideo replaces it.
     */
    public IMediaPlayer mediaPlayer;
    public int currentState = STATE_IDLE;
    public int targetState = STATE_IDLE;
    public Context appContext;
    public Map<String, String> headers;
    public int aspectRatio;
    public RenderView renderView;
    public PlayerSettings settings;

    private Uri uri;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private float speed = 1.0F;
    private boolean voiceListening;

    public IjkVideoView(Context context) {
        super(context);
        init(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public static int getAspectRatioDefault() {
        return RenderView.AR_ASPECT_FIT_PARENT;
    }

    private void init(Context context) {
        appContext = context.getApplicationContext();
        settings = new PlayerSettings(appContext);
        // The aspect ratio comes from the saved preferences, falling back to fit-parent, and is
        // given to the render view once at creation.
        aspectRatio = settings.prefs.getInt(appContext.getString(R.string.pref_key_aspect_ratio), getAspectRatioDefault());
        renderView = new RenderView(context);
        renderView.setAspectRatio(aspectRatio);
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setFocusable(true);
    }

    public void setVideoPath(String path) {
        uri = Uri.parse(path);
        openVideo();
        requestLayout();
        invalidate();
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
        if (mediaPlayer != null && headers != null) {
            mediaPlayer.updateHeader(headers);
        }
    }

    /** The request options (headers) the next opened stream is sent with. */
    public void setPlayOptions(Map<String, String> options) {
        this.headers = options;
    }

    private void openVideo() {
        if (uri == null) return;
        // Releases with false so that a start() asked for before this open keeps targetState as
        // playing.
        release(false);
        AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        IjkMediaPlayer player = new IjkMediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                currentState = STATE_PREPARED;
                // The player is new on every open, so the remembered speed and mute must be set
                // again here.
                mp.setSpeed(speed);
                if (voiceListening) mp.setVolume(0.0F, 0.0F);
                if (onPreparedListener != null) onPreparedListener.onPrepared(mp);
                // Carries out a start() that came while the player was still preparing.
                if (targetState == STATE_PLAYING) start();
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                currentState = STATE_PLAYBACK_COMPLETED;
                targetState = STATE_PLAYBACK_COMPLETED;
                if (onCompletionListener != null) onCompletionListener.onCompletion(mp);
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                currentState = STATE_ERROR;
                targetState = STATE_ERROR;
                // Returns the caller's listener answer, or false when no listener is set.
                return onErrorListener != null && onErrorListener.onError(mp, what, extra);
            }
        });
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
            }
        });
        // the player's HTTP requests go through the local proxy that ProxyRuntime prepared
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http_proxy", ProxyRuntime.proxyUrl());
        try {
            player.setDataSource(appContext, uri, headers);
            player.prepareAsync();
            currentState = STATE_PREPARING;
            // Registered only after prepareAsync was accepted, so a failed open does not register
            // this player.
            MediaPlayerService.setMediaPlayer(player);
        } catch (IOException e) {
            // A data source that cannot be opened ends in the error state at once and reports
            // MEDIA_ERROR_UNKNOWN to the caller's listener without any player callback.
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (onErrorListener != null) onErrorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * True in the prepared, playing, paused and completed states; false with no player, while idle
     * or preparing, or after an error.
     */
    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR
                && currentState != STATE_IDLE && currentState != STATE_PREPARING;
    }

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        // Set even when nothing could start yet, so the prepared callback starts playback later.
        targetState = STATE_PLAYING;
    }

    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        // A pause before preparation finishes replaces a pending start, so the player does not
        // start when prepared.
        targetState = STATE_PAUSED;
    }

    public void seekTo(int msec) {
        // A seek made before preparation finishes is dropped, not remembered.
        if (isInPlaybackState()) mediaPlayer.seekTo(msec);
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        // -1 marks an unknown duration, just as 0 marks an unknown position above.
        return isInPlaybackState() ? (int) mediaPlayer.getDuration() : -1;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        // The field also keeps the speed for players opened later.
        if (mediaPlayer != null) mediaPlayer.setSpeed(speed);
    }

    public ITrackInfo[] getTrackInfo() {
        return mediaPlayer == null ? null : mediaPlayer.getTrackInfo();
    }

    /** While the voice search listens, the player is muted; it is heard again when listening ends. */
    public void setVoiceListening(boolean listening) {
        voiceListening = listening;
        if (mediaPlayer != null) {
            float volume = listening ? 0.0F : 1.0F;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Passing false keeps the requested state for the next open, and true forgets it. With no
     * player it does nothing, so a second call is harmless.
     */
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (clearTargetState) targetState = STATE_IDLE;
            ((AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }
}
