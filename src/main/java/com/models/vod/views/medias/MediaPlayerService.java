/*
 * Keeps one process-wide reference to the last player that openVideo prepared; it is replaced on
 * each successful open and emptied only through clearMediaPlayer.
 */
package com.models.vod.views.medias;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Holds the media player that the video view opened last, so that a page leaving playback can
 * drop it.
 */
public class MediaPlayerService {
    private static IMediaPlayer sMediaPlayer;

    public static void setMediaPlayer(IMediaPlayer mp) {
        sMediaPlayer = mp;
    }

    public static IMediaPlayer getMediaPlayer() {
        return sMediaPlayer;
    }

    public static void clearMediaPlayer() {
        sMediaPlayer = null;
    }
}
