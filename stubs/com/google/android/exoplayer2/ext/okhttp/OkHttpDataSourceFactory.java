/*
 * Stand-in for ExoPlayer 2.x's OkHttp extension (see Player): a DataSource that GETs the URI with the
 * given OkHttp client, so the client's interceptors (headers, host setting) and proxy apply.
 */
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public final class OkHttpDataSourceFactory implements DataSource.Factory {
    private final Call.Factory callFactory;
    private final String userAgent;

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private Response response;

            @Override
            public InputStream open(Uri uri) throws IOException {
                Request request = new Request.Builder().url(uri.toString()).header("User-Agent", userAgent).build();
                response = callFactory.newCall(request).execute();
                if (!response.isSuccessful()) {
                    int code = response.code();
                    close();
                    // A non-2xx answer fails here as a plain IOException, where ExoPlayer's OkHttp
                    // data source throws its InvalidResponseCodeException, a subclass of
                    // IOException that carries the response code.
                    throw new IOException("Response code: " + code);
                }
                return response.body().byteStream();
            }

            @Override
            public void close() {
                if (response != null) {
                    response.close();
                    response = null;
                }
            }
        };
    }
}
