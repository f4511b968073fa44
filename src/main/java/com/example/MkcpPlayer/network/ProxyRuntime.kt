package com.example.MkcpPlayer.network

import android.content.Context

import com.example.MkcpPlayer.xray.GoManager

import java.io.IOException
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Random

import org.json.JSONException

/**
 * Owns the local HTTP proxy started through [GoManager].
 *
 * Public entry points are synchronized and block while waiting for the
 * proxy, so call them off the main thread.
 */
object ProxyRuntime {
    private const val TAG = "ProxyRuntime"
    private const val CONNECT_TIMEOUT_MS = 200
    private const val START_RETRY_DELAY_MS = 200L

    /**
     * goManager is created on the first prepare and reused afterwards. preparedRouteType is the
     * route whose data was last fetched successfully. runningRouteType is the route the proxy was
     * last confirmed up for, and null when stopped or unknown.
     */
    @Volatile private var goManager: GoManager? = null
    @Volatile private var preparedRouteType: String? = null
    @Volatile private var runningRouteType: String? = null

    @JvmStatic
    @Synchronized
    @Throws(IOException::class, InterruptedException::class, JSONException::class)
    fun prepare(
        context: Context,
        routeType: String,
        force: Boolean = false,
    ): Boolean {
        val appContext = context.applicationContext
        // Captured before any refresh, so the restart check below compares against the route that
        // was actually running.
        val previousRouteType = runningRouteType
        // Config is fetched again only when forced, or when the requested route has not been
        // prepared yet.
        val shouldRefreshRemoteConfig = force || preparedRouteType != routeType
        if (shouldRefreshRemoteConfig) {
            // A failed secrets refresh keeps the previously applied secrets.
            runCatching { RemoteConfigService.fetchAndApply() }
            val routeResult = runCatching { DecryptUrl.fetchAndApply(routeType = routeType) }
            routeResult.onSuccess { preparedRouteType = routeType }
            // A failed route fetch is tolerated only when this route was prepared before, in which
            // case its earlier values stay in effect. A first-time failure returns false.
            if (routeResult.isFailure && preparedRouteType != routeType) {
                return false
            }
        }
        // Assigns a free port on first use. routeType serves only as the reason text of the
        // exception, which is turned into false here.
        if (!ensureProxyPortAssigned(routeType)) {
            return false
        }

        val manager = goManager ?: GoManager(appContext).also { goManager = it }
        // A different route is running. The old proxy must stop and its port must stop accepting
        // connections before the restart, or the readiness probe would see the old listener and
        // report success.
        if (previousRouteType != null && previousRouteType != routeType) {
            if (!manager.stop()) return false
            if (!waitForProxyStopped()) return false
            runningRouteType = null
            return startAndWait(manager, routeType, force = true)
        }

        // Same route already up and accepting connections, so nothing is restarted.
        if (runningRouteType == routeType && isProxyReady()) {
            manager.proxyAddress()
            return true
        }

        return startAndWait(manager, routeType, force = false)
    }

    @JvmStatic
    @Synchronized
    fun proxyAddress(): String {
        val port = requireProxyPort("proxyAddress")
        return "${ProxyConfig.PROXY_HOST}:$port"
    }

    @JvmStatic
    @Synchronized
    fun proxyUrl(): String = "http://${proxyAddress()}"

    @JvmStatic
    @Synchronized
    fun requireProxyPort(reason: String): Int {
        if (ProxyConfig.hasProxyPort()) {
            return ProxyConfig.requireProxyPort()
        }
        return runCatching { findAvailableHighPort().also(ProxyConfig::assignProxyPort) }
            .getOrElse { error ->
                throw IllegalStateException("Unable to assign local proxy port for $reason", error)
            }
    }

    /**
     * Probes up to 15 times, 200 ms apart, then once more. Each probe can take up to its 200 ms
     * connect timeout, so the wait is bounded by about 15 × 400 + 200 = 6200 ms. runningRouteType
     * is set only after a successful probe and is cleared otherwise.
     */
    private fun startAndWait(
        manager: GoManager,
        routeType: String,
        force: Boolean,
    ): Boolean {
        if (!manager.start()) {
            runningRouteType = null
            return false
        }
        for (attempt in 0 until 15) {
            if (isProxyReady()) {
                runningRouteType = routeType
                manager.proxyAddress()
                return true
            }
            Thread.sleep(START_RETRY_DELAY_MS)
        }
        val ready = isProxyReady()
        runningRouteType = if (ready) routeType else null
        manager.proxyAddress()
        return ready
    }

    /**
     * The range holds 65535 − 49152 + 1 = 16384 ports. Probing starts at a random offset and wraps
     * modulo 16384, so each port is tried once: offset 16383 tries 65535 first, then 49152. Throws
     * when no port binds.
     */
    private fun findAvailableHighPort(): Int {
        val randomOffset = Random().nextInt(ProxyConfig.PROXY_PORT_MAX - ProxyConfig.PROXY_PORT_MIN + 1)
        repeat(ProxyConfig.PROXY_PORT_MAX - ProxyConfig.PROXY_PORT_MIN + 1) { attempt ->
            val port = ProxyConfig.PROXY_PORT_MIN +
                ((randomOffset + attempt) % (ProxyConfig.PROXY_PORT_MAX - ProxyConfig.PROXY_PORT_MIN + 1))
            if (isPortAvailable(port)) {
                return port
            }
        }
        error("No available local proxy port in ${ProxyConfig.PROXY_PORT_MIN}..${ProxyConfig.PROXY_PORT_MAX}")
    }

    private fun ensureProxyPortAssigned(reason: String): Boolean =
        runCatching { requireProxyPort(reason) }.isSuccess

    /**
     * A port counts as free if a server socket can bind to it on 127.0.0.1. The socket is closed
     * right away, leaving the port for the proxy to take.
     */
    private fun isPortAvailable(port: Int): Boolean =
        runCatching {
            ServerSocket().use { socket ->
                socket.reuseAddress = false
                socket.bind(InetSocketAddress(ProxyConfig.PROXY_HOST, port))
            }
        }.isSuccess

    /**
     * Returns false without probing while no port is assigned. Otherwise any listener that accepts
     * a connection on the port counts as ready.
     */
    private fun isProxyReady(): Boolean {
        if (!ProxyConfig.hasProxyPort()) return false
        return runCatching {
            Socket().use { s ->
                s.connect(
                    InetSocketAddress(ProxyConfig.PROXY_HOST, ProxyConfig.requireProxyPort()),
                    CONNECT_TIMEOUT_MS,
                )
            }
        }.isSuccess
    }

    /**
     * Counterpart of the start wait: returns true as soon as a connection fails, after at most 15
     * probes plus a final check.
     */
    private fun waitForProxyStopped(): Boolean {
        repeat(15) {
            if (!isProxyReady()) return true
            Thread.sleep(START_RETRY_DELAY_MS)
        }
        return !isProxyReady()
    }
}
