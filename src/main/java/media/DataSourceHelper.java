/*
 * Builds ExoPlayer's OkHttp data source factory from the network module's direct client, copied
 * with an HTTP proxy pointed at ProxyRuntime's URL; the package name is the user agent.
 */
package media;

import android.content.Context;

import com.example.MkcpPlayer.network.NetworkModule;
import com.example.MkcpPlayer.network.ProxyRuntime;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;

import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.HttpUrl;

/**
 * Builds the player's data source: OkHttp through the app's network module, so its headers apply,
 * and through the local proxy that ProxyRuntime prepares before each play.
 */
public final class DataSourceHelper {
    private DataSourceHelper() {
    }

    public static DataSource.Factory build(Context context, BandwidthMeter bandwidthMeter) {
        // HttpUrl.get throws IllegalArgumentException for a URL that is not http or https; only
        // the host and port are used.
        HttpUrl proxy = HttpUrl.get(ProxyRuntime.proxyUrl());
        return new OkHttpDataSourceFactory(NetworkModule.INSTANCE.getDirectClient().newBuilder()
                .proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.host(), proxy.port()))).build(),
                context.getPackageName());
    }
}
