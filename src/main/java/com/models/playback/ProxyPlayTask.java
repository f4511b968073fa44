/*
 * Gets the local proxy ready, then turns a programme URL into a proxied URL and hands it, with the
 * time range and callbacks, to UiPlayTask on the UI thread. Any exception becomes a failure result
 * posted to the UI thread.
 */
package com.models.playback;

import android.text.TextUtils;

import com.example.MkcpPlayer.network.ProxyConfig;
import com.example.MkcpPlayer.network.ProxyRuntime;
import com.utils.AppMain;

import callbacks.ProgressListener;
import callbacks.ResultCallback;

public final class ProxyPlayTask implements Runnable {
    public final PlaybackPage page;
    public final ProgressListener progressListener;
    public final ResultCallback resultCallback;
    public final String url;
    public final String playTimestamp;
    public final String endTimestamp;

    @Override
    public final void run() {
        // On any failure UiPlayTask is never posted: the pending flag is cleared and
        // resultCallback is told that nothing started.
        try {
            // Used when prepare returns false; both throws in this block are caught below, so
            // neither message leaves run.
            String notReadyMessage = "Local proxy is not ready";
            if (ProxyRuntime.prepare(AppMain.ctx(), ProxyConfig.ASN_ROUTE_TYPE_N1, false)) {
                String proxyUrl = ProxyConfig.INSTANCE.makeUrl(this.url);
                // A null or empty proxied URL counts as failure as well.
                if (!TextUtils.isEmpty(proxyUrl)) {
                    this.page.runOnUiThread(new UiPlayTask(this, proxyUrl));
                    // Returning here keeps the successful path away from the throws below.
                    return;
                }
                throw new IllegalStateException("Playback URL is empty");
            }
            throw new IllegalStateException(notReadyMessage);
        } catch (Throwable unused) {
            // playback does not start, and the page, unless it is gone, is told so
            this.page.runOnUiThread(() -> {
                // Guards against reporting to a page that was destroyed while the proxy was being
                // prepared.
                if (!this.page.isDestroyed()) {
                    PlaybackPage.setPlayPending(this.page, false);
                    this.resultCallback.onResult(false);
                }
            });
        }
    }

    /**
     * The fields are public because UiPlayTask reads the timestamps and both callbacks from this
     * task.
     */
    public ProxyPlayTask(PlaybackPage playbackPage, String url, String playTimestamp, String endTimestamp, ProgressListener progressListener, ResultCallback resultCallback) {
        this.page = playbackPage;
        this.url = url;
        this.playTimestamp = playTimestamp;
        this.endTimestamp = endTimestamp;
        this.progressListener = progressListener;
        this.resultCallback = resultCallback;
    }
}
