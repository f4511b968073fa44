/*
 * Stand-in for ExoPlayer 2.x's SimpleExoPlayer, a renderer: prepare() opens the media source on a
 * worker thread (a bad URL fails with onPlayerError), then reports READY; play, pause, seek and the
 * position are kept by the clock, and ENDED is reported when the position reaches the duration.
 * Nothing is decoded or shown. Listeners are called on the thread that created the player.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler;
    private final Runnable endCheck = this::checkEnded;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private int windowIndex;
    private long positionMs;
    private long anchorMs = -1L;
    private long durationMs = C.TIME_UNSET;
    private int prepareId;

    public SimpleExoPlayer(DefaultRenderersFactory renderersFactory, DefaultTrackSelector trackSelector,
            DefaultLoadControl loadControl) {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * resetState is ignored here, whereas ExoPlayer's prepare also clears the timeline and
     * manifest when it is true.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        final int id = ++prepareId;
        pauseClock();
        if (resetPosition) {
            windowIndex = 0;
            positionMs = 0L;
        }
        durationMs = C.TIME_UNSET;
        setState(STATE_BUFFERING);
        new Thread(() -> {
            try {
                long duration = mediaSource.open();
                handler.post(() -> onOpened(id, duration));
            } catch (IOException | RuntimeException e) {
                IOException cause = e instanceof IOException ? (IOException) e : new IOException(e);
                handler.post(() -> onFailed(id, cause));
            }
        }, "SimpleExoPlayer").start();
    }

    private void onOpened(int id, long duration) {
        if (id != prepareId) {
            return;
        }
        durationMs = duration;
        for (EventListener listener : listeners) {
            listener.onTracksChanged(TrackGroupArray.EMPTY, new TrackSelectionArray());
        }
        setState(STATE_READY);
        startClock();
    }

    private void onFailed(int id, IOException cause) {
        if (id != prepareId) {
            return;
        }
        setState(STATE_IDLE);
        ExoPlaybackException error = ExoPlaybackException.createForSource(cause);
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    private void setState(int newState) {
        state = newState;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, newState);
        }
    }

    private void pauseClock() {
        positionMs = getCurrentPosition();
        anchorMs = -1L;
        handler.removeCallbacks(endCheck);
    }

    private void startClock() {
        if (state == STATE_READY && playWhenReady && anchorMs < 0L) {
            anchorMs = SystemClock.elapsedRealtime();
            if (durationMs != C.TIME_UNSET) {
                handler.postDelayed(endCheck, Math.max(0L, durationMs - positionMs));
            }
        }
    }

    private void checkEnded() {
        if (durationMs != C.TIME_UNSET && getCurrentPosition() >= durationMs) {
            pauseClock();
            setState(STATE_ENDED);
        } else {
            handler.postDelayed(endCheck, 200L);
        }
    }

    /**
     * Listeners hear onPlayerStateChanged even when nothing changed, whereas ExoPlayer reports
     * only a change.
     */
    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        pauseClock();
        this.playWhenReady = playWhenReady;
        startClock();
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    /**
     * Any window index is accepted, whereas ExoPlayer throws IllegalSeekPositionException for one
     * outside a non-empty timeline. Both seek callbacks come at once here, while ExoPlayer sends
     * onSeekProcessed only after its playback thread has handled the seek.
     */
    @Override
    public void seekTo(int windowIndex, long positionMs) {
        pauseClock();
        this.windowIndex = windowIndex;
        this.positionMs = Math.max(0L, durationMs == C.TIME_UNSET ? positionMs : Math.min(positionMs, durationMs));
        startClock();
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
            listener.onSeekProcessed();
        }
    }

    @Override
    public void stop() {
        stop(false);
    }

    @Override
    public void stop(boolean reset) {
        prepareId++;
        pauseClock();
        if (reset) {
            windowIndex = 0;
            positionMs = 0L;
            durationMs = C.TIME_UNSET;
        }
        if (state != STATE_IDLE) {
            setState(STATE_IDLE);
        }
    }

    @Override
    public void release() {
        stop(true);
        listeners.clear();
    }

    @Override
    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs;
        if (anchorMs >= 0L) {
            position += SystemClock.elapsedRealtime() - anchorMs;
        }
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    @Override
    public long getContentPosition() {
        return getCurrentPosition();
    }
}
