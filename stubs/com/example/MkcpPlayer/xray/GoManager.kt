/*
 * Stand-in for the Go/Xray runtime (a gomobile library that runs Xray as the app's local proxy,
 * tunnelling to the VLESS server). This one is a plain local HTTP proxy on the port ProxyRuntime
 * assigned: each plain-HTTP request is forwarded to the host it names (following the standin.base
 * setting, as the app's own clients do), and logged under the tag GoManager. No tunnel, no Xray
 * server, no CONNECT.
 */
package com.example.MkcpPlayer.xray

import android.content.Context
import android.util.Log

import com.example.MkcpPlayer.network.NetworkModule
import com.example.MkcpPlayer.network.ProxyConfig

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class GoManager(private val context: Context) {
    @Volatile private var server: ServerSocket? = null

    @Synchronized
    fun start(): Boolean {
        if (server != null) return true
        val socket = runCatching {
            ServerSocket().apply {
                reuseAddress = true
                bind(InetSocketAddress(ProxyConfig.PROXY_HOST, ProxyConfig.requireProxyPort()))
            }
        }.getOrElse { return false }
        server = socket
        Thread({ acceptLoop(socket) }, "GoManager-proxy").apply { isDaemon = true }.start()
        return true
    }

    @Synchronized
    fun stop(): Boolean {
        server?.close()
        server = null
        return true
    }

    fun proxyAddress(): String = ProxyConfig.proxyAddress()

    private fun acceptLoop(socket: ServerSocket) {
        while (!socket.isClosed) {
            val client = runCatching { socket.accept() }.getOrNull() ?: continue
            Thread({ client.use { runCatching { forward(it) } } }, "GoManager-conn").apply { isDaemon = true }.start()
        }
    }

    /** One request a connection: the head is rewritten to origin form and sent with Connection: close. */
    private fun forward(client: Socket) {
        val input = client.getInputStream()
        val head = readHead(input).split("\r\n").filter { it.isNotEmpty() }
        val (method, target, version) = head.first().split(" ", limit = 3)
        val url = target.toHttpUrlOrNull()
        Log.i("GoManager", "$method $target")
        if (url == null) {
            client.getOutputStream().write("$version 400 Bad Request\r\nConnection: close\r\n\r\n".toByteArray())
            return
        }
        val upstreamUrl = NetworkModule.hostFor(url)
        Socket(upstreamUrl.host, upstreamUrl.port).use { upstream ->
            val out = StringBuilder("$method ${upstreamUrl.encodedPath}")
            upstreamUrl.encodedQuery?.let { out.append('?').append(it) }
            out.append(" $version\r\n")
            head.drop(1)
                .filterNot { it.substringBefore(':').trim().lowercase() in HOP_HEADERS }
                .forEach { out.append(it).append("\r\n") }
            out.append("Host: ${upstreamUrl.host}:${upstreamUrl.port}\r\nConnection: close\r\n\r\n")
            upstream.getOutputStream().write(out.toString().toByteArray(Charsets.ISO_8859_1))
            Thread { runCatching { copy(input, upstream.getOutputStream()) } }.apply { isDaemon = true }.start()
            copy(upstream.getInputStream(), client.getOutputStream())
        }
    }

    private fun readHead(input: InputStream): String {
        val bytes = ByteArrayOutputStream()
        var matched = 0
        while (matched < 4) {
            val b = input.read()
            if (b < 0) break
            bytes.write(b)
            matched = if (b == "\r\n\r\n"[matched].code) matched + 1 else if (b == '\r'.code) 1 else 0
        }
        return bytes.toString(Charsets.ISO_8859_1.name())
    }

    private fun copy(from: InputStream, to: OutputStream) {
        from.copyTo(to)
        to.flush()
    }

    private companion object {
        val HOP_HEADERS = setOf("host", "connection", "proxy-connection", "proxy-authorization", "keep-alive")
    }
}
