/*
 * Stand-in for the activation, licence and payment server behind act.ActManager (the app's
 * innerHost https://api.service.example/api/path) and for the vendor's public IP service
 * (com.linklib.utils.Utils.IP_INFO_URL). Registered on StandInServer by register().
 * - POST /api/path/act: the licence answer. It always refuses, with code 10016 (not authorised)
 *   and a message naming the device's MAC from the request; no key is made, nothing is granted.
 * - POST /api/path/pay: a recharge card payment. It always answers unpaid.
 * - POST /api/path/update: the update check (UpdateDialog, PayManager.checkUpdate). A build newer than the versionCode
 *   sent, as stubs/data/update.json names it, is offered: code 0 with its version and the url of its
 *   file (served from stubs/data/media); none newer gives code 1.
 * - GET /ipinfo: the caller's address as this server sees it, placed by the longest matching
 *   prefix in stubs/data/ip_locations.txt ("prefix country|region|city" lines).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class ActServer {
    public static final int NOT_AUTHORISED = 10016;

    private ActServer() {
    }

    public static StandInServer register(StandInServer server) {
        server.handle("/api/path/act", ActServer::act);
        server.handle("/api/path/pay", ActServer::pay);
        server.handle("/api/path/update", ActServer::update);
        server.handle("/ipinfo", ActServer::ipInfo);
        return server;
    }

    public static void act(HttpExchange exchange) throws IOException {
        String mac = form(exchange).getOrDefault("mac", "");
        json(exchange, "{\"code\":" + NOT_AUTHORISED + ",\"msg\":\"device " + mac + " is not authorised\"}");
    }

    public static void pay(HttpExchange exchange) throws IOException {
        String code = form(exchange).getOrDefault("code", "");
        json(exchange, "{\"paid\":false,\"msg\":\"card " + code + " is not paid\"}");
    }

    static void update(HttpExchange exchange) throws IOException {
        int sent;
        try {
            sent = Integer.parseInt(form(exchange).getOrDefault("versionCode", ""));
        } catch (NumberFormatException e) {
            sent = 0;
        }
        com.google.gson.JsonObject latest = com.google.gson.JsonParser.parseString(
                new String(StandInServer.data("update.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        if (latest.get("versionCode").getAsInt() <= sent) {
            json(exchange, "{\"code\":1}");
            return;
        }
        String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + latest.get("file").getAsString();
        json(exchange, "{\"code\":0,\"version\":\"" + latest.get("version").getAsString() + "\",\"url\":\"" + url + "\"}");
    }

    static void ipInfo(HttpExchange exchange) throws IOException {
        String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
        String[] place = {"", "", ""};
        int best = -1;
        for (String line : new String(StandInServer.data("ip_locations.txt"), StandardCharsets.UTF_8).split("\n")) {
            String[] kv = line.trim().split(" ", 2);
            if (kv.length == 2 && ip.startsWith(kv[0]) && kv[0].length() > best) {
                best = kv[0].length();
                place = (kv[1] + "||").split("\\|", -1);
            }
        }
        json(exchange, "{\"ip\":\"" + ip + "\",\"country\":\"" + place[0] + "\",\"region\":\"" + place[1]
                + "\",\"city\":\"" + place[2] + "\"}");
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void json(HttpExchange exchange, String body) throws IOException {
        StandInServer.reply(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }
}
