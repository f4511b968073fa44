/*
 * Stand-in for the vendor SDK's (com.linklib, not served) HTTP helper, handing on to OkHttp: one
 * shared client (set up by initNetTools with the app's cache and MHttpDns) for plain GETs.
 */
package com.linklib.utils;

import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class OKHttpUtils {
    private static final OKHttpUtils INS = new OKHttpUtils();

    private volatile OkHttpClient client = new OkHttpClient();

    private OKHttpUtils() {
    }

    public static OKHttpUtils getIns() {
        return INS;
    }

    public synchronized void initNetTools(Application application) {
        client = client.newBuilder()
                .dns(new MHttpDns(application))
                .cache(new Cache(new File(application.getCacheDir(), "okhttp"), 10L * 1024 * 1024))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    /** New connections offer HTTP/2 first (HTTP/1.1 stays for servers without it). */
    public synchronized void forceHttp2() {
        client = client.newBuilder().protocols(Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1)).build();
    }

    /** GETs url; the body of a successful answer, which the caller reads and closes, else null. */
    public ResponseBody getUrlBoby(String url) {
        try {
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            return response.body();
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /** Reads the body as text and closes it; null when it can't be read. */
    public String getStrFromBody(ResponseBody body) {
        try (ResponseBody b = body) {
            return b.string();
        } catch (IOException e) {
            return null;
        }
    }
}
