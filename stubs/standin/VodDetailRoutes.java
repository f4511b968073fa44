/*
 * Stand-in for the content server's details and subtitle endpoints of the details page (the
 * server is not reachable here), served by StandInServer from stubs/data/vod_details.json:
 *   GET /vod/detail?vod_id=ID            the movie as a VODDetail: its fields, haveSub when it has
 *                                        subtitles, and its episodes (episodeCount of them, the
 *                                        listed addresses in turn), each with its index and title;
 *   GET /vod/subtitle?vod_id=ID&ep=N&lang=L  {subSrcLang, subDstLang, subId, subUrl} of the movie's
 *                                        subtitle file in that language.
 * A movie that vod_details.json lacks is taken from the movie lists' catalog (vod_catalog.json),
 * with videoNum episodes of the sample stream, each at its own address (?ep=N), and no subtitles.
 * An unknown movie, episode or language is a 404. Call register() once the server has started.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.NoSuchFileException;
import java.util.Map;

/**
 * Each request parses the data files afresh through StandInServer.data and
 * VodListRoutes.catalog(), and this class keeps no movie state between requests.
 */
public final class VodDetailRoutes {
    public static final String DETAIL = "/vod/detail";
    public static final String SUBTITLE = "/vod/subtitle";
    private static final Gson GSON = new Gson();

    private VodDetailRoutes() {
    }

    public static void register() throws IOException {
        StandInServer server = StandInServer.start();
        server.handle(DETAIL, VodDetailRoutes::detail);
        server.handle(SUBTITLE, VodDetailRoutes::subtitle);
    }

    public static final String CATALOG_STREAM = "/vod/films/45min.m3u8";

    static JsonObject movie(String vodId) throws IOException {
        JsonArray movies = GSON.fromJson(new String(StandInServer.data("vod_details.json"), StandardCharsets.UTF_8), JsonArray.class);
        for (JsonElement e : movies) {
            if (e.getAsJsonObject().get("vodId").getAsString().equals(vodId)) {
                return e.getAsJsonObject();
            }
        }
        return catalogMovie(vodId);
    }

    /** A movie of the lists' catalog in the details' form. */
    static JsonObject catalogMovie(String vodId) throws IOException {
        byte[] catalog;
        try {
            catalog = StandInServer.data("vod_catalog.json");
        } catch (NoSuchFileException e) {
            return null;
        }
        for (JsonElement e : VodListRoutes.catalog().getAsJsonArray("movies")) {
            JsonObject m = e.getAsJsonObject();
            if (!m.get("vodId").getAsString().equals(vodId)) {
                continue;
            }
            JsonObject movie = new JsonObject();
            movie.add("vodId", m.get("vodId"));
            for (String[] names : new String[][] {{"title", "title"}, {"typeId", "typeId"}, {"vClass", "vClass"},
                    {"language", "lang"}, {"area", "area"}, {"imgUrl", "img"}, {"bgImgUrl", "bgImg"}, {"hfImg", "hfImg"},
                    {"year", "year"}, {"score", "score"}}) {
                movie.addProperty(names[0], m.has(names[1]) ? m.get(names[1]).getAsString() : "");
            }
            int count = Math.max(1, m.has("videoNum") ? m.get("videoNum").getAsInt() : 1);
            movie.addProperty("episodeCount", count);
            if (m.has("videoTotal")) {
                movie.add("videoTotal", m.get("videoTotal"));
            }
            JsonArray episodes = new JsonArray();
            for (int i = 1; i <= count; i++) {
                episodes.add(CATALOG_STREAM + "?ep=" + i);
            }
            movie.add("episodes", episodes);
            movie.add("subs", new JsonObject());
            return movie;
        }
        return null;
    }

    static void detail(HttpExchange exchange) throws IOException {
        JsonObject movie = movie(StandInServer.query(exchange).get("vod_id"));
        if (movie == null) {
            StandInServer.reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        JsonArray addresses = movie.getAsJsonArray("episodes");
        int count = movie.has("episodeCount") ? movie.get("episodeCount").getAsInt() : addresses.size();
        JsonArray playUrls = new JsonArray();
        for (int i = 0; i < count; i++) {
            JsonObject url = new JsonObject();
            url.addProperty("vodId", movie.get("vodId").getAsInt());
            url.addProperty("urlIndex", i);
            url.addProperty("title", String.valueOf(i + 1));
            url.addProperty("url", addresses.get(i % addresses.size()).getAsString());
            playUrls.add(url);
        }
        JsonObject detail = movie.deepCopy();
        detail.remove("episodes");
        detail.remove("episodeCount");
        detail.remove("subs");
        detail.addProperty("haveSub", movie.getAsJsonObject("subs").size() > 0);
        detail.addProperty("videoNum", count);
        if (!detail.has("videoTotal")) {
            detail.addProperty("videoTotal", count);
        }
        detail.add("playUrls", playUrls);
        StandInServer.reply(exchange, 200, "application/json", GSON.toJson(detail).getBytes(StandardCharsets.UTF_8));
    }

    static void subtitle(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandInServer.query(exchange);
        JsonObject movie = movie(query.get("vod_id"));
        String lang = query.get("lang");
        JsonElement file = movie == null ? null : movie.getAsJsonObject("subs").get(lang);
        int episode = query.get("ep") == null ? 0 : Integer.parseInt(query.get("ep"));
        int count = movie == null ? 0 : movie.has("episodeCount") ? movie.get("episodeCount").getAsInt() : movie.getAsJsonArray("episodes").size();
        if (file == null || episode < 1 || episode > count) {
            StandInServer.reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        JsonObject sub = new JsonObject();
        sub.addProperty("subSrcLang", movie.get("language").getAsString());
        sub.addProperty("subDstLang", lang);
        sub.addProperty("subId", query.get("vod_id") + "_" + episode + "_" + lang);
        sub.addProperty("subUrl", file.getAsString());
        StandInServer.reply(exchange, 200, "application/json", GSON.toJson(sub).getBytes(StandardCharsets.UTF_8));
    }
}
