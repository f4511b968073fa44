/*
 * Runs on the UI thread once ProxyPlayTask has a proxied URL. It registers request headers for the
 * page. It then builds a media source for the URL limited to the play and end timestamps. The
 * page's player is prepared with it, resuming at a saved window and offset when there is one.
 * Last, it clears the pending flag and reports the result.
 */
package com.models.playback;

import android.net.Uri;

import com.example.MkcpPlayer.network.NetworkModule;

import com.google.android.exoplayer2.upstream.DataSource;

import java.util.Map;

import com.google.android.exoplayer2.source.MediaSource;

import act.ActManager;

public final class UiPlayTask implements Runnable {
    public final ProxyPlayTask proxyTask;
    public final String url;

    @Override
    public final void run() {
        ProxyPlayTask proxyPlayTask = this.proxyTask;
        Map<String, String> headers = ActManager.getInstance().buildHeaders(this.proxyTask.page, false);

        // Headers are registered before the media source is built and the player is prepared.
        NetworkModule.INSTANCE.getHeadersInterceptor().addHeaders(headers);
        String.format("playEpg url=%s playTimestamp=%s endTimestamp=%s", new Object[]{this.url, proxyPlayTask.playTimestamp, proxyPlayTask.endTimestamp});

        PlaybackPage playbackPage = this.proxyTask.page;
        Uri uri = Uri.parse(this.url);
        PlaybackPage.PlaybackHandler playbackHandler = PlaybackPage.myHandler;
        DataSource.Factory dataSourceFactory = PlaybackPage.getDataSourceFactory(this.proxyTask.page);
        MediaSource mediaSource = PlaybackPage.createMediaSource(playbackPage, uri, playbackHandler, dataSourceFactory, proxyPlayTask.playTimestamp, proxyPlayTask.endTimestamp);
        // A resume index of -1 means there is no saved position.
        boolean hasMediaToResume = PlaybackPage.getResumeIndex(this.proxyTask.page) != -1;
        // With no player, nothing is prepared, but the pending flag is still cleared and the
        // result still reported.
        if (PlaybackPage.getPlayer(this.proxyTask.page) != null) {
            if (hasMediaToResume) {
                PlaybackPage.getPlayer(this.proxyTask.page).seekTo(PlaybackPage.getResumeIndex(this.proxyTask.page), PlaybackPage.getResumeOffset(this.proxyTask.page));
            }
            // ExoPlayer's prepare(source, resetPosition, resetState): when resuming, resetPosition
            // is false so the seek above is kept; otherwise playback starts from the default
            // position.
            PlaybackPage.getPlayer(this.proxyTask.page).prepare(mediaSource, !hasMediaToResume, false);
        }
        PlaybackPage.setPlayPending(this.proxyTask.page, false);
        PlaybackPage.notifyPlayResult(proxyPlayTask.page, proxyPlayTask.progressListener, proxyPlayTask.resultCallback);
    }

    public UiPlayTask(ProxyPlayTask proxyPlayTask, String url) {
        this.proxyTask = proxyPlayTask;
        this.url = url;
    }
}
