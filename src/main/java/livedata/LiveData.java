/*
 * Keeps the app's channel data in static state and loads the programme guides. ChannelLoadTask
 * fetches the channel JSON through get, and parseChannels refills the static loaded map under its
 * lock. refresh then runs on the single worker thread: it reloads the catch-up addresses and
 * fetches every foreshow guide not yet stored. EpgLoadTask fetches one guide for the live page,
 * and reset cancels the load kept in epgFuture.
 */
package livedata;

import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linklib.utils.HostUtil;
import com.linklib.utils.OKHttpUtils;
import com.linklib.utils.Utils;
import com.models.live.LivePage;
import com.models.live.datas.Chal;
import com.models.live.datas.EpgObj;
import com.models.live.datas.Kind;
import com.models.live.datas.SamedayEpgBean;

import androidx.collection.ArrayMap;

import epg.EpgManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The one channel store of the app: the kinds and their channels as the server gives them
 * (allChals), the channels each kind lists (showChals: hidden channels left out unless shown, plus
 * the favourite, history and decoder kinds), and the live page's current and focused positions.
 * groups is the same map as showChals and entries a copy of its channel groups only (all channels
 * and the server's kinds), under the names the home page reads.
 */
public final class LiveData {
    public static final String CHANNELS_PATH = "/api/live/channels";
    public static final String EPG_PATH = "/api/live/epg";

    public static int curKindIndex;
    public static int curChalIndex;
    public static int focusKindIndex;
    public static int focusChalIndex;
    public static int chalCount;
    public static int kindCount;
    public static List<Kind> kinds;
    public static ArrayMap<String, ArrayList<Chal>> showChals;
    public static ArrayMap<String, ArrayList<Chal>> allChals;
    public static ArrayMap<String, ArrayList<Chal>> entries;
    public static ArrayMap<String, ArrayList<Chal>> groups;
    public static Chal curChal;

    /** The server's kinds in order, each with its channels; filled by ChannelLoadTask. */
    static final LinkedHashMap<String, ArrayList<Chal>> loaded = new LinkedHashMap<>();

    /**
     * One thread runs the refresh tasks in submit order, so a later refresh sees the guides an
     * earlier one saved and skips them.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    public Future epgFuture;

    /** Turns a group's focus on or off; with requestFocus it also takes the focus. A null group is skipped. */
    public static void setGroupFocus(View group, boolean focusable, boolean requestFocus) {
        if (group != null) {
            group.setFocusable(focusable);
            if (focusable && requestFocus) {
                group.requestFocus();
            }
        }
    }

    /**
     * Reloads in the background the catch-up addresses, and loads the guide of each loaded channel
     * not in the table yet (after a miss, and with each channel load); the guides feed the bottom
     * bar's programmes.
     */
    public void refresh() {
        // submit returns at once. An exception from loadPlayBackDatas ends this task before any
        // guide loads, and since the returned Future is not kept, nothing reports it.
        worker.submit(() -> {
            EpgManager.getInstance().loadPlayBackDatas();
            // Today is formatted as yyyy.MM.dd in the default time zone, so each refresh fetches
            // only today's guide.
            String today = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date());
            // A linked set makes sure a foreshow id shared by several channels is fetched only
            // once, in channel order.
            java.util.Set<String> guides = new java.util.LinkedHashSet<>();
            for (ArrayList<Chal> chals : loadedChannels().values()) {
                for (Chal chal : chals) {
                    // Channels without a foreshow id have no guide; the others are skipped once
                    // the table holds any row for their id.
                    if (chal.getForeshow() != null && !chal.getForeshow().isEmpty()
                            && !EpgManager.getInstance().hasGuide(chal.getForeshow())) {
                        guides.add(chal.getForeshow());
                    }
                }
            }
            for (String foreshow : guides) {
                // A failure on one guide is caught so the rest still load; nothing is saved for
                // it, so the next refresh tries it again.
                try {
                    String json = fetchGuide(foreshow, today);
                    if (json != null) {
                        parseGuide(foreshow, json);
                    }
                } catch (Exception e) {
                    // this guide stays as it was
                }
            }
        });
    }

    /** A copy of the channels last loaded from the server, kind by kind in the server's order. */
    public LinkedHashMap<String, ArrayList<Chal>> loadedChannels() {
        // The map is copied under the lock, but the channel lists inside it are the same objects
        // as in loaded.
        synchronized (loaded) {
            return new LinkedHashMap<>(loaded);
        }
    }

    /** Drops a guide load still pending: a channel change makes it stale. */
    public void reset() {
        // The field is read once into a local, so the null check and the cancel act on the same
        // Future; the interrupt makes a running EpgLoadTask drop its result.
        Future future = epgFuture;
        if (future != null) {
            future.cancel(true);
            epgFuture = null;
        }
    }

    /** GETs path on the current data host; the answer's text, or null. */
    static String get(String pathAndQuery) {
        OKHttpUtils http = OKHttpUtils.getIns();
        okhttp3.ResponseBody body = http.getUrlBoby(HostUtil.Ins().getCurDataHost() + pathAndQuery);
        return body == null ? null : http.getStrFromBody(body);
    }

    /** The guide answer for a channel guide id and day (yyyy.MM.dd), or null. */
    public static String fetchGuide(String foreshow, String date) throws java.io.UnsupportedEncodingException {
        // The id is URL-encoded as UTF-8 because it goes into the query; the date is added as
        // given.
        return get(EPG_PATH + "?foreshow=" + java.net.URLEncoder.encode(foreshow, "UTF-8") + "&date=" + date);
    }

    /**
     * Parses the guide answer, a JSON array of {title, start, end} (epoch seconds), into one group a
     * day, newest day first; each group's programmes in time order. Stores them for the bottom bar.
     */
    public static ArrayList<SamedayEpgBean> parseGuide(String foreshow, String json) {
        List<EpgObj> programmes = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            // A missing title, start or end makes get return null and the read throw, so one bad
            // entry fails the whole guide.
            programmes.add(new EpgObj(null, foreshow, o.get("title").getAsString(), o.get("start").getAsLong(),
                    o.get("end").getAsLong()));
        }
        // Sorting ascending by play timestamp keeps each day's programmes in order and makes the
        // days come as consecutive runs.
        programmes.sort((a, b) -> Long.compare(a.getPlayTimestamp(), b.getPlayTimestamp()));
        // The rows are replaced before grouping, so an empty array clears the stored guide and
        // returns an empty list.
        EpgManager.getInstance().saveGuide(foreshow, programmes);
        SimpleDateFormat day = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        ArrayList<SamedayEpgBean> groups = new ArrayList<>();
        SamedayEpgBean group = null;
        for (EpgObj obj : programmes) {
            String title = day.format(new Date(obj.getPlayTimestamp() * 1000L));
            // A new group starts whenever the day label changes, and inserting it at index 0 puts
            // later days first: programmes on days A, A, B give [B: p3], [A: p1, p2].
            if (group == null || !group.getTitle().equals(title)) {
                group = new SamedayEpgBean(0, title, new ArrayList<>());
                groups.add(0, group);
            }
            group.getEpgList().add(obj);
        }
        return groups;
    }

    /** The one store; its tasks run on one worker thread. */
    public static final class Holder {
        /**
         * Created the first time Holder is touched; JVM class initialisation makes that happen
         * only once across threads.
         */
        public static final LiveData INSTANCE = new LiveData();

        private Holder() {
        }
    }

    /** Loads the guide of a channel and hands it to the page (MSG_EPG_LOADED, or MSG_EPG_EMPTY). */
    public static final class EpgLoadTask implements Runnable {
        public final LivePage page;
        public final String foreshow;
        public final String date;
        public final LivePage.MessageHandler handler;

        public EpgLoadTask(LivePage page, String foreshow, String date, LivePage.MessageHandler handler) {
            this.page = page;
            this.foreshow = foreshow;
            this.date = date;
            this.handler = handler;
        }

        @Override
        public void run() {
            // Any fetch or parse failure leaves guide null, and the load is then reported as an
            // empty guide.
            ArrayList<SamedayEpgBean> guide = null;
            try {
                String json = fetchGuide(foreshow, date);
                if (json != null) {
                    guide = parseGuide(foreshow, json);
                }
            } catch (Exception e) {
                guide = null;
            }
            // Checked after the fetch: a load cancelled by reset sends nothing, so a stale guide
            // never reaches the page.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            if (guide == null || guide.isEmpty()) {
                Utils.sendMsg(handler, LivePage.MessageHandler.MSG_EPG_EMPTY);
            } else {
                Bundle data = new Bundle();
                data.putParcelableArrayList("load_datas", guide);
                Utils.sendMsg(handler, data, LivePage.MessageHandler.MSG_EPG_LOADED);
            }
        }
    }

    /** Parses the channel answer: [{name, chals: [{name, showName, number, url, logo, foreshow, hide}]}]. */
    static void parseChannels(String json) {
        // Cleared first: if the JSON fails part way, the exception leaves loaded holding only the
        // kinds read before the failure.
        loaded.clear();
        JsonArray kindsJson = JsonParser.parseString(json).getAsJsonArray();
        for (JsonElement k : kindsJson) {
            JsonObject kind = k.getAsJsonObject();
            String kindName = kind.get("name").getAsString();
            ArrayList<Chal> chals = new ArrayList<>();
            for (JsonElement c : kind.getAsJsonArray("chals")) {
                JsonObject o = c.getAsJsonObject();
                Chal chal = new Chal();
                chal.setName(o.get("name").getAsString());
                // showName, logo and foreshow are optional and become null when absent, and hide
                // defaults to false; name, number and url must be present.
                chal.setShowName(o.has("showName") ? o.get("showName").getAsString() : null);
                chal.setNumber(o.get("number").getAsInt());
                chal.setUrl(o.get("url").getAsString());
                chal.setLogoUrl(o.has("logo") ? o.get("logo").getAsString() : null);
                chal.setForeshow(o.has("foreshow") ? o.get("foreshow").getAsString() : null);
                chal.setHide(o.has("hide") && o.get("hide").getAsBoolean());
                chal.setCategory(kindName);
                chals.add(chal);
            }
            // A repeated kind name replaces the earlier list but keeps the earlier position in the
            // order.
            loaded.put(kindName, chals);
        }
    }
}
