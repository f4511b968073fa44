/* Stand-in for ExoPlayer 2.x's HlsDataSourceFactory (see Player). */
package com.google.android.exoplayer2.source.hls;

import com.google.android.exoplayer2.upstream.DataSource;

public interface HlsDataSourceFactory {
    DataSource createDataSource(int dataType);
}
