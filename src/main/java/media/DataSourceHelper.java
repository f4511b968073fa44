package media;

import android.content.Context;

import com.example.MkcpPlayer.network.NetworkModule;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;

/** Builds the player's data source: OkHttp through the app's network module, so its headers apply. */
public final class DataSourceHelper {
    private DataSourceHelper() {
    }

    public static DataSource.Factory build(Context context, BandwidthMeter bandwidthMeter) {
        return new OkHttpDataSourceFactory(NetworkModule.INSTANCE.getDirectClient(), context.getPackageName());
    }
}
