/*
 * Holds the process-wide proxy and streaming settings: fixed constants, plus volatile fields that
 * callers overwrite while the app runs. applyRemoteSecrets replaces the user id and password.
 * applyAsnRoute replaces the route type, the HLS host and the server host. Two debug flags pin the
 * HLS base and the server host to their defaults, whatever values are applied. The local proxy
 * port starts at 0, which counts as unassigned, and must be assigned before proxyAddress or
 * proxyUrl are called, or they throw.
 */
package com.example.MkcpPlayer.network

object ProxyConfig {
    const val REMOTE_CONFIG_URL = "https://config.example"
    const val REMOTE_CONFIG_PATH = "/info/info.json"
    const val REMOTE_CONFIG_AES_KEY = "REPLACE_WITH_KEY"

    const val PROXY_HOST = "127.0.0.1"
    const val PROXY_PORT_MIN = 49152
    const val PROXY_PORT_MAX = 65535
    const val MAX_RECONNECT_ATTEMPTS = 15
    const val PLAYBACK_READ_TIMEOUT_SECONDS = 60L
    const val ACTIVE_TIMEOUT_SECONDS = 15L

    const val ASN_ROUTE_ENDPOINT = "https://config.example/Oget_asnurl"
    const val ASN_ROUTE_URL_SECRET = "ASN_ROUTE_SECRET_PLACEHOLDER"
    const val ASN_ROUTE_TYPE_N1 = "n1"
    const val ASN_ROUTE_TYPE_N2 = "n2"

    /**
     * Lifetimes are in milliseconds: 10 * 60_000 is 600000 ms, or ten minutes, and 90_000 is a
     * minute and a half.
     */
    const val DOH_CACHE_TTL_MS = 10 * 60_000L
    const val DOH_PROVIDER_FAILURE_TTL_MS = 2 * 60_000L
    const val DOH_PREFERRED_HOST_TTL_MS = 10 * 60_000L
    const val DOH_HOST_FAILURE_TTL_MS = 90_000L

    @Volatile var currentUserId: String = XRAY_SERVER_USER_ID
    @Volatile var currentFinalMaskPassword: String = XRAY_FINALMASK_AES_PASSWORD
    @Volatile var currentAsnRouteType: String = ASN_ROUTE_TYPE_N2

    const val XRAY_SERVER_USER_ID = "00000000-0000-0000-0000-000000000000"
    const val XRAY_OUTBOUND_PROTOCOL = "vless"
    const val XRAY_USE_TLS = false
    const val XRAY_VLESS_FLOW = ""
    const val XRAY_TLS_ALLOW_INSECURE = false
    const val XRAY_USE_FINALMASK = true
    const val XRAY_FINALMASK_HEADER_TYPE = "header-dtls"
    const val XRAY_FINALMASK_AES_PASSWORD = "FINALMASK_PASSWORD_PLACEHOLDER"

    const val DEFAULT_XRAY_SERVER_HOST = "203.0.113.50"
    const val XRAY_SERVER_PORT = 10086
    const val DEFAULT_SAMPLE_HLS_HOST = "http://media.example:15555"
    const val SAMPLE_HLS_PATH = "/vod/b11f6bca/507944e821d97dea1a382ddf5e721ac7/8/index.m3u8"

    @Volatile var SAMPLE_HLS_HOST: String = DEFAULT_SAMPLE_HLS_HOST
    @Volatile var SAMPLE_HLS_USE_DEFAULT_HOST_FOR_DEBUG: Boolean = false
    /**
     * Backing field: reads return it directly, while writes go through the debug check in the
     * setter below.
     */
    @Volatile private var _XRAY_SERVER_HOST: String = DEFAULT_XRAY_SERVER_HOST
    var XRAY_SERVER_HOST: String
        get() = _XRAY_SERVER_HOST
        set(value) {
            // While the debug flag is set, every assignment stores the default host in place of
            // the given value.
            _XRAY_SERVER_HOST = if (XRAY_SERVER_USE_DEFAULT_HOST_FOR_DEBUG) DEFAULT_XRAY_SERVER_HOST else value
        }
    /**
     * Turning this on resets the host to the default at once. Turning it off keeps the stored host
     * until the next assignment.
     */
    @Volatile var XRAY_SERVER_USE_DEFAULT_HOST_FOR_DEBUG: Boolean = false
        set(value) {
            field = value
            if (value) {
                XRAY_SERVER_HOST = DEFAULT_XRAY_SERVER_HOST
            }
        }
    /**
     * Derived on every read, so it follows each reassignment of the server host.
     */
    val XRAY_TLS_SERVER_NAME: String get() = XRAY_SERVER_HOST

    val SAMPLE_HLS_URL: String
        get() = (if (SAMPLE_HLS_USE_DEFAULT_HOST_FOR_DEBUG) DEFAULT_SAMPLE_HLS_HOST else SAMPLE_HLS_HOST)
            .trimEnd('/') + SAMPLE_HLS_PATH

    fun applyRemoteSecrets(userId: String, password: String) {
        currentUserId = userId
        currentFinalMaskPassword = password
    }

    fun applyAsnRoute(routeType: String, hlsHost: String, xrayServerHost: String) {
        currentAsnRouteType = routeType
        SAMPLE_HLS_HOST = hlsHost
        XRAY_SERVER_HOST = xrayServerHost
    }

    fun makeUrl(url: String?): String? {
        if (url.isNullOrBlank()) {
            return null
        }
        if (url.startsWith("http://", ignoreCase = true) || url.startsWith("https://", ignoreCase = true)) {
            return url
        }
        val baseUrl = if (SAMPLE_HLS_USE_DEFAULT_HOST_FOR_DEBUG) DEFAULT_SAMPLE_HLS_HOST else SAMPLE_HLS_HOST
        return "${baseUrl.trimEnd('/')}/${url.trimStart('/')}"
    }

    fun assignProxyPort(proxyPort: Int) {
        // Throws IllegalArgumentException for ports outside 49152..65535, so an out-of-range value
        // never reaches proxyPort.
        require(proxyPort in PROXY_PORT_MIN..PROXY_PORT_MAX) {
            "Proxy port must be in $PROXY_PORT_MIN..$PROXY_PORT_MAX"
        }
        this.proxyPort = proxyPort
    }

    fun hasProxyPort(): Boolean = proxyPort in PROXY_PORT_MIN..PROXY_PORT_MAX

    /**
     * 0 lies outside the allowed range and so means no port is assigned. hasProxyPort and
     * requireProxyPort test the range rather than a separate flag.
     */
    @Volatile var proxyPort: Int = 0

    /**
     * Throws IllegalStateException while no port is assigned; ProxyRuntime.requireProxyPort is the
     * variant that picks a port on demand.
     */
    fun requireProxyPort(): Int =
        proxyPort.takeIf { it in PROXY_PORT_MIN..PROXY_PORT_MAX } ?: error("Proxy port is not assigned")

    fun proxyAddress(): String = "$PROXY_HOST:${requireProxyPort()}"

    fun proxyUrl(): String = "http://${proxyAddress()}"
}
