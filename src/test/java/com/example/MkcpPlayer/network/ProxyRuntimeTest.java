/*
 * Starts ProxyRuntime against a StandInServer and checks the local proxy it runs. prepare must
 * fetch the remote secrets and the route, the proxy must answer and forward media, and a second
 * route must restart it. Rejected config answers must leave the earlier secrets, and a failing
 * route endpoint must fail only a route not yet prepared. ProxyConfig, NetworkModule and
 * RemoteConfigService are reached through INSTANCE, so values set by one call are read by the next
 * within a test.
 */
package com.example.MkcpPlayer.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProxyRuntimeTest {
    private static final String MEDIA = "vod/b11f6bca/507944e821d97dea1a382ddf5e721ac7/8/index.m3u8";
    private StandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    private String fetchThroughProxy(String relativePath) throws Exception {
        // Requests makeUrl(relativePath) through the running proxy at PROXY_HOST on its port,
        // using a client built from the direct client, and fails unless the answer is 200.
        int port = ProxyConfig.INSTANCE.requireProxyPort();
        OkHttpClient client = NetworkModule.INSTANCE.getDirectClient().newBuilder()
                .proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(ProxyConfig.PROXY_HOST, port))).build();
        try (Response response = client.newCall(new Request.Builder().url(ProxyConfig.INSTANCE.makeUrl(relativePath)).build()).execute()) {
            assertEquals(200, response.code());
            return response.body().string();
        }
    }

    @Test
    public void prepareFetchesSecretsAndRouteAndProxiesMedia() throws Exception {
        assertTrue(ProxyRuntime.prepare(context, "n1", false));
        // A plain connect and close proves something is listening on the proxy port.
        new Socket(ProxyConfig.PROXY_HOST, ProxyConfig.INSTANCE.requireProxyPort()).close();
        assertEquals("5b3e0c2a-8f41-4d6e-9a0b-2c7d1e4f6a90", ProxyConfig.INSTANCE.getCurrentUserId());
        // makeUrl joins the server base and the path with a single slash.
        assertEquals(server.base() + "/" + MEDIA, ProxyConfig.INSTANCE.makeUrl(MEDIA));
        assertTrue(ProxyRuntime.proxyUrl().startsWith("http://127.0.0.1:"));
        assertTrue(fetchThroughProxy(MEDIA).startsWith("#EXTM3U"));
    }

    @Test
    public void preparingAnotherRouteRestartsTheProxy() throws Exception {
        assertTrue(ProxyRuntime.prepare(context, "n1", false));
        // Preparing n2 after n1 switches the current route type, and the proxy still forwards.
        assertTrue(ProxyRuntime.prepare(context, "n2", false));
        assertEquals("n2", ProxyConfig.INSTANCE.getCurrentAsnRouteType());
        assertTrue(fetchThroughProxy(MEDIA).startsWith("#EXTM3U"));
    }

    @Test
    public void badConfigAnswersKeepEarlierSecrets() throws Exception {
        String path = ProxyConfig.REMOTE_CONFIG_PATH;
        // Each answer must make fetchAndApply throw: bytes that were not sealed, a sealed object
        // with only an id, and one with only a password.
        String[] answers = {
            "{\"data\":\"" + java.util.Base64.getEncoder().encodeToString(new byte[48]) + "\"}",
            "{\"data\":\"" + StandInServer.seal("{\"id\":\"new-id\"}") + "\"}",
            "{\"data\":\"" + StandInServer.seal("{\"password\":\"new-password\"}") + "\"}",
        };
        try {
            for (String answer : answers) {
                // The old secrets are put back before each answer so every check starts from the
                // same values.
                ProxyConfig.INSTANCE.applyRemoteSecrets("old-id", "old-password");
                server.handle(path, exchange -> StandInServer.reply(exchange, 200, "application/json", answer.getBytes()));
                assertThrows(Exception.class, RemoteConfigService.INSTANCE::fetchAndApply);
                assertEquals("old-id", ProxyConfig.INSTANCE.getCurrentUserId());
                assertEquals("old-password", ProxyConfig.INSTANCE.getCurrentFinalMaskPassword());
            }
            // "uuid" stands for a blank "id"
            String uuid = "{\"data\":\"" + StandInServer.seal("{\"uuid\":\"u\",\"password\":\"p\"}") + "\"}";
            server.handle(path, exchange -> StandInServer.reply(exchange, 200, "application/json", uuid.getBytes()));
            // A sealed answer with uuid and password is accepted, and the uuid becomes the user
            // id.
            RemoteConfigService.INSTANCE.fetchAndApply();
            assertEquals("u", ProxyConfig.INSTANCE.getCurrentUserId());
        } finally {
            // The normal config handler is put back even when an assertion fails.
            server.handle(path, StandInServer::remoteConfig);
        }
    }

    @Test
    public void routeFailureFailsOnlyANewRoute() throws Exception {
        // n9 fails to prepare, while n1 then succeeds.
        assertFalse(ProxyRuntime.prepare(context, "n9", false));
        assertTrue(ProxyRuntime.prepare(context, "n1", false));
        String path = java.net.URI.create(ProxyConfig.ASN_ROUTE_ENDPOINT).getPath();
        try {
            server.handle(path, exchange -> StandInServer.reply(exchange, 500, "text/plain", new byte[0]));
            // With the route endpoint answering 500, preparing n1 again still succeeds, while the
            // new route n2 fails.
            assertTrue(ProxyRuntime.prepare(context, "n1", true));
            assertFalse(ProxyRuntime.prepare(context, "n2", false));
        } finally {
            server.handle(path, StandInServer::asnRoute);
        }
    }
}
