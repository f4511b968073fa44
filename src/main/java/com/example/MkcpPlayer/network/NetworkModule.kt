/*
 * Holds one lazily built OkHttp client whose interceptors first may redirect each request's
 * address and then add the shared headers. The redirection is driven by a JVM system property read
 * on every request. Setting or clearing that property therefore takes effect on the next call
 * without rebuilding the client.
 */
package com.example.MkcpPlayer.network

import java.util.concurrent.ConcurrentHashMap

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * The app's own OkHttp clients. The direct client does not go through the local proxy: it reaches
 * the config and route servers, which the proxy itself needs before it can start.
 */
object NetworkModule {
    /** Set, e.g. to http://127.0.0.1:PORT, it points every host the code names at that server. */
    const val HOST_SETTING = "standin.base"

    /** Headers added here go on every request of the direct client and of clients built from it. */
    val headersInterceptor = HeadersInterceptor()

    /** Rewrites scheme, host and port to [HOST_SETTING] when it is set; unset, requests are untouched. */
    val hostSettingInterceptor = Interceptor { chain ->
        val request = chain.request()
        // Rebuilds the request only to swap its URL; newBuilder keeps the method, body and
        // headers.
        chain.proceed(request.newBuilder().url(hostFor(request.url)).build())
    }

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(hostSettingInterceptor)
            .addInterceptor(headersInterceptor)
            .build()
    }

    fun getDirectClient(): OkHttpClient = client

    /** The address a request for [url] goes to: loopback hosts stay, others follow [HOST_SETTING]. */
    fun hostFor(url: HttpUrl): HttpUrl {
        // A missing or unparsable property leaves the URL as it is.
        val base = System.getProperty(HOST_SETTING)?.toHttpUrlOrNull() ?: return url
        if (url.host == "127.0.0.1" || url.host == "localhost") return url
        // Only the scheme, host and port change, so the path and query survive.
        return url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()
    }

    class HeadersInterceptor : Interceptor {
        /**
         * A concurrent map, since headers may be added while requests on other threads iterate
         * over it.
         */
        private val headers = ConcurrentHashMap<String, String>()

        /** Later values replace earlier ones under the same name; a null map adds nothing. */
        fun addHeaders(newHeaders: Map<String, String>?) {
            newHeaders?.forEach { (name, value) -> headers[name] = value }
        }

        override fun intercept(chain: Interceptor.Chain): Response {
            val builder = chain.request().newBuilder()
            // header() replaces any header of the same name already on the request.
            headers.forEach { (name, value) -> builder.header(name, value) }
            return chain.proceed(builder.build())
        }
    }
}
