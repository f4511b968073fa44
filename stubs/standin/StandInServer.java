/*
 * Stand-in for the app's servers (remote config, ASN route, media host; later the content API and
 * the others): one small HTTP server on 127.0.0.1 that computes every answer from the data files in
 * stubs/data (system property standin.data names another folder). Tests and StartApp call start().
 *
 * Adding an endpoint: StandInServer.start().handle("/path", exchange -> StandInServer.reply(exchange,
 * 200, "application/json", bytes)). The longest registered path prefix wins; registering a path again
 * replaces its handler. Helpers: data(name) reads a data file, query(exchange) the query parameters,
 * base() is this server's http://127.0.0.1:PORT. Unclaimed paths serve files from stubs/data/media.
 *
 * The host setting: start() sets the Java system property standin.base to base() unless it is set
 * already. While it is set, NetworkModule.getDirectClient() sends each request for a host other than
 * 127.0.0.1/localhost to standin.base, keeping path and query (https://config.example/info/info.json
 * becomes http://127.0.0.1:PORT/info/info.json). Other OkHttp clients add
 * NetworkModule.INSTANCE.getHostSettingInterceptor() (or build on getDirectClient().newBuilder());
 * other code maps an address with NetworkModule.INSTANCE.hostFor(HttpUrl). Unset: the code's own hosts.
 */
package standin;

import com.example.MkcpPlayer.network.ProxyConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StandInServer {
    public static final String HOST_SETTING = "standin.base";
    private static final int NONCE_SIZE = 16;
    private static final int TAG_SIZE = 16;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static StandInServer shared;

    private final HttpServer http;

    private StandInServer(HttpServer http) {
        this.http = http;
    }

    /** Starts the shared server once and returns it. */
    public static synchronized StandInServer start() throws IOException {
        if (shared == null) {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "standin");
                thread.setDaemon(true);
                return thread;
            }));
            shared = new StandInServer(http);
            shared.handle("/", StandInServer::media);
            shared.handle(ProxyConfig.REMOTE_CONFIG_PATH, StandInServer::remoteConfig);
            shared.handle(URI.create(ProxyConfig.ASN_ROUTE_ENDPOINT).getPath(), StandInServer::asnRoute);
            http.start();
            if (System.getProperty(HOST_SETTING) == null) {
                System.setProperty(HOST_SETTING, shared.base());
            }
        }
        return shared;
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized void handle(String path, HttpHandler handler) {
        try {
            http.removeContext(path);
        } catch (IllegalArgumentException notRegistered) {
            // first registration of this path
        }
        http.createContext(path, exchange -> {
            try (exchange) {
                handler.handle(exchange);
            }
        });
    }

    public static byte[] data(String name) throws IOException {
        return Files.readAllBytes(dataDir().resolve(name));
    }

    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    public static void reply(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The remote config: remote_config.json ({id, password}) sealed as RemoteConfigService reads it. */
    public static void remoteConfig(HttpExchange exchange) throws IOException {
        String sealed = seal(new String(data("remote_config.json"), StandardCharsets.UTF_8));
        reply(exchange, 200, "application/json", ("{\"data\":\"" + sealed + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    /** base64(nonce 16 | tag 16 | ciphertext), AES-GCM with the key the app gives. */
    public static String seal(String plain) {
        byte[] nonce = new byte[NONCE_SIZE];
        RANDOM.nextBytes(nonce);
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(ProxyConfig.REMOTE_CONFIG_AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new GCMParameterSpec(TAG_SIZE * 8, nonce));
            byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            int textSize = sealed.length - TAG_SIZE;
            ByteBuffer packed = ByteBuffer.allocate(sealed.length + NONCE_SIZE)
                    .put(nonce).put(sealed, textSize, TAG_SIZE).put(sealed, 0, textSize);
            return Base64.getEncoder().encodeToString(packed.array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The ASN route for ?type=T&secret=S: the route types are those in asn_routes.txt; both hosts are
     * this server's own address, as the request reached it.
     */
    public static void asnRoute(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange);
        List<String> routeTypes = Files.readAllLines(dataDir().resolve("asn_routes.txt"));
        if (!ProxyConfig.ASN_ROUTE_URL_SECRET.equals(params.get("secret"))) {
            reply(exchange, 403, "text/plain", new byte[0]);
        } else if (!routeTypes.contains(params.get("type"))) {
            reply(exchange, 404, "text/plain", new byte[0]);
        } else {
            InetSocketAddress self = exchange.getLocalAddress();
            String host = self.getAddress().getHostAddress();
            String json = "{\"hls\":\"http://" + host + ":" + self.getPort() + "\",\"xray\":\"" + host + "\"}";
            reply(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Files under stubs/data/media by request path. */
    public static void media(HttpExchange exchange) throws IOException {
        Path media = dataDir().resolve("media").normalize();
        Path file = media.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(media) || !Files.isRegularFile(file)) {
            reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                : name.endsWith(".ts") ? "video/mp2t" : "application/octet-stream";
        reply(exchange, 200, type, Files.readAllBytes(file));
    }

    private static Path dataDir() {
        return Paths.get(System.getProperty("standin.data", "stubs/data"));
    }
}
