/*
 * Adds MGlideModule's shared header map to each OkHttp request, and sends the request unchanged
 * when the map is null or empty.
 */
package net;

import androidx.collection.ArrayMap;

import com.views.MGlideModule;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Glide's requests carry the headers MGlideModule holds (the same ones the image host probe sends),
 * unless the request already names that header.
 */
public final class HttpInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        ArrayMap<String, String> headers = MGlideModule.headers;
        if (headers == null || headers.isEmpty()) {
            return chain.proceed(request);
        }
        Request.Builder builder = request.newBuilder();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // Headers the request already has win; builder.header sets a single value for each
            // name rather than adding a second one.
            if (request.header(entry.getKey()) == null) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        return chain.proceed(builder.build());
    }
}
