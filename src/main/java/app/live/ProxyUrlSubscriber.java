/*
 * On subscription, prepares the local proxy for route N1 and converts the stored live url into a
 * proxy url, which is emitted once before completion. A proxy that fails to prepare, or an empty
 * result, throws IllegalStateException, which Observable.create delivers to onError.
 */
package app.live;

import android.text.TextUtils;

import com.example.MkcpPlayer.network.ProxyConfig;
import com.example.MkcpPlayer.network.ProxyRuntime;
import com.utils.AppMain;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;

import org.json.JSONException;

public final class ProxyUrlSubscriber
    implements ObservableOnSubscribe<String>
{

    @Override
    public void subscribe(ObservableEmitter<String> emitter)
        throws IOException, InterruptedException, JSONException
    {
        if(!ProxyRuntime.prepare(AppMain.ctx(), ProxyConfig.ASN_ROUTE_TYPE_N1, false))
            throw new IllegalStateException("Local proxy is not ready");
        String proxyUrl = ProxyConfig.INSTANCE.makeUrl(url);
        if(TextUtils.isEmpty(proxyUrl))
            throw new IllegalStateException("Live URL is empty");
        // onNext must come before onComplete; items emitted after completion are dropped.
        emitter.onNext(proxyUrl);
        emitter.onComplete();
    }

    public final String url;

    public ProxyUrlSubscriber(String url) {
        this.url = url;
    }
}
