/*
 * Stand-in for ExoPlayer 2.x's HlsMediaSource as the app's build has it, with a catch-up tag (see
 * Player). open() fetches the playlist, asking for the tag's programme (start and end as query
 * parameters), so that a bad URL or an HTTP error fails; the playlist is not parsed. The duration is
 * the tag's end less its start.
 */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

import java.io.IOException;

public final class HlsMediaSource implements MediaSource {
    public final Uri uri;
    public final HlsTimeShiftTag tag;
    private final HlsDataSourceFactory dataSourceFactory;

    /**
     * extractorFactory, loadErrorHandlingPolicy, minLoadableRetryCount, eventHandler and
     * eventListener are ignored here, where ExoPlayer's HlsMediaSource uses them to parse
     * segments, retry loads and report events.
     */
    public HlsMediaSource(Uri uri, HlsDataSourceFactory dataSourceFactory, HlsExtractorFactory extractorFactory,
            DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy, int minLoadableRetryCount, Handler eventHandler,
            MediaSourceEventListener eventListener, HlsTimeShiftTag tag) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.tag = tag;
    }

    @Override
    public long open() throws IOException {
        DataSource source = dataSourceFactory.createDataSource(0);
        try {
            Uri request = tag == null ? uri : uri.buildUpon().appendQueryParameter("start", tag.startTime)
                    .appendQueryParameter("end", tag.endTime).build();
            source.open(request).close();
        } finally {
            source.close();
        }
        try {
            return (Long.parseLong(tag.endTime) - Long.parseLong(tag.startTime)) * 1000L;
        } catch (RuntimeException e) {
            return C.TIME_UNSET;
        }
    }
}
