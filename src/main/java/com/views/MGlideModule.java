/*
 * Puts OkHttpLoader ahead of Glide's own http(s) loader, and its handles check declines every
 * request while httpClient is null. Each accepted load becomes an OkHttpFetcher that sends the
 * url's own headers plus the shared headers map and hands the body stream to Glide.
 * GlideActListener rebuilds that map from the activation manager, and applyPauseState pauses or
 * resumes the application-wide request manager according to the paused flag.
 */
package com.views;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.linklib.listeners.OnSimpleActListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import act.ActManager;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's Glide module. While MainActivity holds its image client (HTTP-DNS, timeouts,
 * HttpInterceptor) in httpClient, Glide fetches http(s) pictures through it, adding the shared
 * headers; without it Glide uses its own fetcher. Image requests follow the paused flag.
 */
@GlideModule
public final class MGlideModule extends AppGlideModule {
    public static OkHttpClient httpClient;
    /** Headers sent with every picture request and with the image host probe. */
    public static ArrayMap<String, String> headers;
    public static ActManager actManager;
    public static Context appContext;
    /** The application's Glide request manager that the pause state applies to. */
    public static RequestManager holder;
    public static boolean paused;

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // prepend makes this loader tried before Glide's built-in GlideUrl loader, which still
        // takes the loads this one declines.
        registry.prepend(GlideUrl.class, InputStream.class, new OkHttpLoader());
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Off, so Glide reads no modules from the manifest.
        return false;
    }

    public static synchronized void resumeRequests() {
        paused = false;
        applyPauseState();
    }

    public static synchronized void applyPauseState() {
        // The request manager is made on first use from appContext; when both are null, nothing is
        // paused or resumed until a later call finds one.
        if (holder == null && appContext != null) {
            holder = Glide.with(appContext);
        }
        if (holder != null) {
            if (paused) {
                holder.pauseRequests();
            } else {
                holder.resumeRequests();
            }
        }
    }

    /** Keeps headers in step with the activation manager's request headers. */
    public static final class GlideActListener extends OnSimpleActListener {
        @Override
        public void onAct(boolean ok, String message) {
            onToken();
        }

        @Override
        public void onToken() {
            ActManager manager = actManager;
            if (manager != null) {
                // A fresh map replaces the old one instead of changing it, so a fetcher that
                // already took the old map keeps a whole set while it adds headers.
                headers = new ArrayMap<>();
                headers.putAll(manager.buildHeaders(appContext, false));
            }
        }
    }

    /** Hands Glide's http(s) loads to httpClient while it is set. */
    static final class OkHttpLoader implements ModelLoader<GlideUrl, InputStream>,
            ModelLoaderFactory<GlideUrl, InputStream> {
        @Override
        public LoadData<InputStream> buildLoadData(GlideUrl url, int width, int height,
                Options options) {
            // httpClient is read here, when each load is built.
            return new LoadData<>(url, new OkHttpFetcher(url, httpClient));
        }

        @Override
        public boolean handles(GlideUrl url) {
            // Declining while no client is set hands the load to Glide's own loader.
            return httpClient != null;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory factory) {
            return this;
        }

        @Override
        public void teardown() {
        }
    }

    static final class OkHttpFetcher implements DataFetcher<InputStream>, Callback {
        final GlideUrl url;
        final OkHttpClient client;
        volatile Call call;
        DataCallback<? super InputStream> callback;
        ResponseBody body;
        InputStream stream;

        OkHttpFetcher(GlideUrl url, OkHttpClient client) {
            this.url = url;
            this.client = client;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
            Request.Builder builder = new Request.Builder().url(url.toStringUrl());
            for (Map.Entry<String, String> entry : url.getHeaders().entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
            // Read once into a local so that a refresh cannot swap the map while headers are being
            // added.
            ArrayMap<String, String> shared = headers;
            if (shared != null) {
                // addHeader appends, so a name present in both the url headers and the shared map
                // is sent twice.
                for (Map.Entry<String, String> entry : shared.entrySet()) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            this.callback = callback;
            call = client.newCall(builder.build());
            // enqueue runs the call on OkHttp's threads, and the result reaches Glide through
            // onFailure or onResponse.
            call.enqueue(this);
        }

        @Override
        public void onFailure(Call call, IOException e) {
            callback.onLoadFailed(e);
        }

        @Override
        public void onResponse(Call call, Response response) {
            // The body is kept so that cleanup can close it after success or failure.
            body = response.body();
            // A non-2xx code or a missing body fails the load with an HttpException carrying the
            // response's message and code.
            if (response.isSuccessful() && body != null) {
                // Wrapped so that the bytes read are checked against the Content-Length header.
                stream = ContentLengthInputStream.obtain(body.byteStream(), body.contentLength());
                callback.onDataReady(stream);
            } else {
                callback.onLoadFailed(new HttpException(response.message(), response.code()));
            }
        }

        @Override
        public void cleanup() {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignored) {
            }
            if (body != null) {
                body.close();
            }
            // Drops the callback after closing, so this fetcher no longer holds Glide's callback.
            callback = null;
        }

        @Override
        public void cancel() {
            // call is volatile and copied once, since cancel may run on another thread than
            // loadData.
            Call current = call;
            if (current != null) {
                current.cancel();
            }
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            // REMOTE tells Glide the data came over the network, which its disk cache strategy
            // takes into account.
            return DataSource.REMOTE;
        }
    }
}
