/*
 * Stand-in for ExoPlayer 2.x's DataSource (see Player): opens a URI and hands back its stream.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * ExoPlayer's DataSource.open takes a DataSpec and returns a length, and the data is then read
 * through read().
 */
public interface DataSource {
    /** Opens uri; throws IOException when it can't be read (an HTTP error included). */
    InputStream open(Uri uri) throws IOException;

    void close();

    interface Factory {
        DataSource createDataSource();
    }
}
