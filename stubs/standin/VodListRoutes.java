/*
 * Stand-in for the content server's kind and movie-list endpoints (the server is not reachable
 * here), served by StandInServer from stubs/data/vod_catalog.json:
 *   GET /vod/kinds   {"kinds":[…],"years":[…]}: the top kinds, each with the shared sub-kinds
 *                    (children), area and language filter entries (KindHelper.update's format);
 *   GET /vod/list    one page of movies: {"total":N,"movies":[…]}. Parameters: page, size, sort
 *                    (1 newest, 2 latest updated, 3 best score, else as listed), topic
 *                    ("recommend": the recommended ones; another name: that kind's movies), keyword
 *                    (in the title), the search's fields (VodSearch), and filter fields type_id,
 *                    area, vod_language, year, type_class (comma-separated values: any of them);
 *                    language is the asker's own (the voice page's system language), not a filter.
 * The catalog's movies with Chinese titles are in stubs/data/vod_catalog_zh.json.
 * Call register() once the server has started.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Each request rebuilds the catalog by appending the Chinese-titled movies to the main list, then
 * keeps the movies that pass matches, sorts them and cuts one page; total counts every match, not
 * only the page.
 */
public final class VodListRoutes {
    public static final String KINDS = "/vod/kinds";
    public static final String LIST = "/vod/list";
    private static final Gson GSON = new Gson();
    /** Filter field of a query → field of a movie. */
    private static final String[][] FIELDS = {{"type_id", "typeId"}, {"area", "area"}, {"vod_language", "lang"},
            {"year", "year"}, {"type_class", "vClass"}};

    private VodListRoutes() {
    }

    public static void register() throws IOException {
        StandInServer server = StandInServer.start();
        server.handle(KINDS, VodListRoutes::kinds);
        server.handle(LIST, VodListRoutes::list);
    }

    static JsonObject catalog() throws IOException {
        JsonObject catalog = GSON.fromJson(new String(StandInServer.data("vod_catalog.json"), StandardCharsets.UTF_8), JsonObject.class);
        catalog.getAsJsonArray("movies").addAll(GSON.fromJson(new String(StandInServer.data("vod_catalog_zh.json"),
                StandardCharsets.UTF_8), JsonObject.class).getAsJsonArray("movies"));
        return catalog;
    }

    static void kinds(HttpExchange exchange) throws IOException {
        JsonObject catalog = catalog();
        JsonObject filters = catalog.getAsJsonObject("filters");
        JsonArray kinds = new JsonArray();
        for (JsonElement e : catalog.getAsJsonArray("kinds")) {
            JsonObject kind = e.getAsJsonObject();
            for (String f : new String[] {"children", "area", "lang"}) kind.add(f, filters.get(f));
            kinds.add(kind);
        }
        JsonObject answer = new JsonObject();
        answer.add("kinds", kinds);
        answer.add("years", catalog.get("years"));
        StandInServer.reply(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String str(JsonObject o, String field) {
        return o.has(field) ? o.get(field).getAsString() : "";
    }

    static boolean matches(JsonObject movie, Map<String, String> q, JsonObject catalog) {
        for (String[] f : FIELDS) {
            String want = q.get(f[0]);
            if (want == null || want.isEmpty()) continue;
            List<String> values = Arrays.asList(want.split(","));
            if (!values.contains(str(movie, f[1]))) return false;
        }
        String keyword = q.get("keyword");
        if (!VodSearch.matches(movie, q)) return false;
        if (keyword != null && q.get("search_type") == null && !str(movie, "title").toLowerCase().contains(keyword.toLowerCase())) return false;
        String topic = q.get("topic");
        if ("recommend".equals(topic)) return movie.has("recommend") && movie.get("recommend").getAsBoolean();
        if (topic != null && !topic.isEmpty() && q.get("type_id") == null) {
            for (JsonElement e : catalog.getAsJsonArray("kinds")) {
                JsonObject kind = e.getAsJsonObject();
                if (str(kind, "name").equals(topic)) return str(kind, "typeId").equals(str(movie, "typeId"));
            }
        }
        return true;
    }

    static void list(HttpExchange exchange) throws IOException {
        Map<String, String> q = StandInServer.query(exchange);
        JsonObject catalog = catalog();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : catalog.getAsJsonArray("movies")) {
            if (matches(e.getAsJsonObject(), q, catalog)) found.add(e.getAsJsonObject());
        }
        String sort = q.getOrDefault("sort", "0");
        if ("1".equals(sort)) found.sort(Comparator.comparing((JsonObject m) -> str(m, "year")).reversed());
        if ("2".equals(sort)) found.sort(Comparator.comparingInt((JsonObject m) -> m.get("updated").getAsInt()).reversed());
        if ("3".equals(sort)) found.sort(Comparator.comparingDouble((JsonObject m) -> Double.parseDouble(str(m, "score"))).reversed());
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        int size = Math.max(1, Integer.parseInt(q.getOrDefault("size", String.valueOf(Math.max(1, found.size())))));
        JsonArray movies = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) movies.add(found.get(i));
        JsonObject answer = new JsonObject();
        answer.addProperty("total", found.size());
        answer.add("movies", movies);
        StandInServer.reply(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }
}
