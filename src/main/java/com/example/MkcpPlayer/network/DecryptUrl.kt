/*
 * Asks the route endpoint for one route type with a blocking OkHttp call. It reads the hls and
 * xray hosts from the JSON answer and passes both to ProxyConfig.applyAsnRoute. It uses the direct
 * client, so it works before the local proxy runs. Because execute() blocks, it must not run on
 * Android's main thread.
 */
package com.example.MkcpPlayer.network

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

import org.json.JSONObject

/**
 * Fetches the route for a route type: the HLS host that relative play URLs resolve against, and
 * the Xray server host.
 */
object DecryptUrl {

    @Throws(Exception::class)
    fun fetchAndApply(routeType: String) {
        val url = ProxyConfig.ASN_ROUTE_ENDPOINT.toHttpUrl().newBuilder()
            .addQueryParameter("type", routeType)
            .addQueryParameter("secret", ProxyConfig.ASN_ROUTE_URL_SECRET)
            .build()
        val request = Request.Builder().url(url).get().build()

        NetworkModule.getDirectClient().newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw IllegalStateException("Unexpected HTTP ${response.code}")
            }
            // A missing body becomes empty text, which JSONObject rejects with a JSONException.
            // optString gives an empty string for an absent host, which require turns into an
            // IllegalArgumentException, so nothing is applied unless both hosts are present.
            val routeJson = JSONObject(response.body?.string().orEmpty())
            val hlsHost = routeJson.optString("hls")
            val xrayServerHost = routeJson.optString("xray")
            require(hlsHost.isNotBlank() && xrayServerHost.isNotBlank()) { "Route is missing a host" }
            ProxyConfig.applyAsnRoute(routeType, hlsHost, xrayServerHost)
        }
    }
}
