/*
 * Stand-in for the live TV servers behind livedata.LiveData and epg.EpgManager (paths on the data
 * host) and for the catch-up recordings. Registered on StandInServer by register(); every answer is
 * computed from stubs/data/live:
 * - GET /api/live/channels: channels.json (kinds with their channels).
 * - GET /api/live/epg?foreshow=ID&date=yyyy.MM.dd: the guide of that day and the six before, from
 *   the daily schedule in guide.txt; a programme runs until the next one starts.
 * - GET /api/live/playback: [{foreId, url}] for each channel guide with "replay" in channels.json.
 * - GET /api/live/replay/ID.m3u8?start=S&end=E: a catch-up playlist when S..E is a programme of
 *   that guide that has ended and has a recording (no "norec" in guide.txt): the programme's span in
 *   segments of its channel's recording under stubs/data/media/live; otherwise 404.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class LiveServer {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy.MM.dd");

    private LiveServer() {
    }

    public static StandInServer register(StandInServer server) {
        server.handle("/api/live/channels", exchange -> json(exchange, 200, new String(StandInServer.data("live/channels.json"),
                StandardCharsets.UTF_8)));
        server.handle("/api/live/epg", LiveServer::epg);
        server.handle("/api/live/playback", LiveServer::playback);
        server.handle("/api/live/replay/", LiveServer::replay);
        return server;
    }

    /** One programme: start and end in epoch seconds, and whether it was recorded. */
    static final class Programme {
        final long start;
        final long end;
        final String title;
        final boolean recorded;

        Programme(long start, long end, String title, boolean recorded) {
            this.start = start;
            this.end = end;
            this.title = title;
            this.recorded = recorded;
        }
    }

    /** The programmes of a guide on the seven days ending with lastDay, in time order. */
    static List<Programme> guide(String foreshow, LocalDate lastDay) throws IOException {
        List<String[]> schedule = new ArrayList<>();
        for (String line : new String(StandInServer.data("live/guide.txt"), StandardCharsets.UTF_8).split("\n")) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length >= 3 && !parts[0].startsWith("#") && parts[0].equals(foreshow)) {
                schedule.add(parts);
            }
        }
        List<Programme> programmes = new ArrayList<>();
        ZoneId zone = ZoneId.systemDefault();
        for (LocalDate day = lastDay.minusDays(6); !day.isAfter(lastDay); day = day.plusDays(1)) {
            for (int i = 0; i < schedule.size(); i++) {
                String[] parts = schedule.get(i);
                long start = day.atTime(LocalTime.parse(parts[1])).atZone(zone).toEpochSecond();
                long end = i + 1 < schedule.size()
                        ? day.atTime(LocalTime.parse(schedule.get(i + 1)[1])).atZone(zone).toEpochSecond()
                        : day.plusDays(1).atStartOfDay(zone).toEpochSecond();
                programmes.add(new Programme(start, end, parts[2], !(parts.length > 3 && parts[3].equals("norec"))));
            }
        }
        return programmes;
    }

    static void epg(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandInServer.query(exchange);
        LocalDate day;
        try {
            day = LocalDate.parse(query.getOrDefault("date", ""), DAY);
        } catch (RuntimeException e) {
            json(exchange, 400, "[]");
            return;
        }
        JsonArray answer = new JsonArray();
        for (Programme p : guide(query.getOrDefault("foreshow", ""), day)) {
            JsonObject o = new JsonObject();
            o.addProperty("title", p.title);
            o.addProperty("start", p.start);
            o.addProperty("end", p.end);
            answer.add(o);
        }
        json(exchange, 200, answer.toString());
    }

    static void playback(HttpExchange exchange) throws IOException {
        JsonArray answer = new JsonArray();
        for (JsonElement kind : channels()) {
            for (JsonElement c : kind.getAsJsonObject().getAsJsonArray("chals")) {
                JsonObject chal = c.getAsJsonObject();
                if (chal.has("replay") && chal.get("replay").getAsBoolean()) {
                    JsonObject o = new JsonObject();
                    String foreshow = chal.get("foreshow").getAsString();
                    o.addProperty("foreId", foreshow);
                    o.addProperty("url", "api/live/replay/" + foreshow + ".m3u8");
                    answer.add(o);
                }
            }
        }
        json(exchange, 200, answer.toString());
    }

    static void replay(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String foreshow = path.substring(path.lastIndexOf('/') + 1).replace(".m3u8", "");
        Map<String, String> query = StandInServer.query(exchange);
        long now = System.currentTimeMillis() / 1000L;
        try {
            long start = Long.parseLong(query.get("start"));
            long end = Long.parseLong(query.get("end"));
            LocalDate day = java.time.Instant.ofEpochSecond(start).atZone(ZoneId.systemDefault()).toLocalDate();
            for (Programme p : guide(foreshow, day)) {
                if (p.start == start && p.end == end && p.recorded && end <= now) {
                    String playlist = playlist(recording(foreshow), end - start);
                    StandInServer.reply(exchange, 200, "application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
        } catch (RuntimeException e) {
            // a missing or malformed start/end: no such recording
        }
        StandInServer.reply(exchange, 404, "text/plain", "no recording".getBytes(StandardCharsets.UTF_8));
    }

    /** The channel's recording (stubs/data/media/live/<channel>): {seconds, absolute path} per segment. */
    static List<String[]> recording(String foreshow) throws IOException {
        for (JsonElement kind : channels()) {
            for (JsonElement c : kind.getAsJsonObject().getAsJsonArray("chals")) {
                JsonObject chal = c.getAsJsonObject();
                if (chal.has("foreshow") && chal.get("foreshow").getAsString().equals(foreshow)) {
                    String url = chal.get("url").getAsString();
                    List<String[]> segments = new ArrayList<>();
                    String seconds = null;
                    for (String line : new String(StandInServer.data("media/" + url), StandardCharsets.UTF_8).split("\n")) {
                        line = line.trim();
                        if (line.startsWith("#EXTINF:")) {
                            seconds = line.substring(8, line.indexOf(','));
                        } else if (seconds != null && !line.isEmpty() && !line.startsWith("#")) {
                            segments.add(new String[]{seconds, java.net.URI.create("/" + url).resolve(line).toString()});
                            seconds = null;
                        }
                    }
                    return segments;
                }
            }
        }
        throw new IOException("no recording of " + foreshow);
    }

    /** A VOD playlist of span seconds: the recording's segments in turn, the last one cut to fit. */
    static String playlist(List<String[]> segments, long span) {
        StringBuilder list = new StringBuilder();
        double target = 0;
        double left = span;
        for (int i = 0; left > 0; i = (i + 1) % segments.size()) {
            double seconds = Math.min(left, Double.parseDouble(segments.get(i)[0]));
            target = Math.max(target, seconds);
            list.append("#EXTINF:").append(seconds).append(",\n").append(segments.get(i)[1]).append('\n');
            left -= seconds;
        }
        return "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + (long) Math.ceil(target)
                + "\n#EXT-X-PLAYLIST-TYPE:VOD\n" + list + "#EXT-X-ENDLIST\n";
    }

    private static JsonArray channels() throws IOException {
        return JsonParser.parseString(new String(StandInServer.data("live/channels.json"), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    private static void json(HttpExchange exchange, int code, String body) throws IOException {
        StandInServer.reply(exchange, code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
