/*
 * Keeps one lazily created instance that owns a DAO session on the live_epg.db database and an
 * in-memory map of catch-up addresses keyed by foreshow id. hasGuide and saveGuide work on the
 * stored guide rows of one foreshow id. loadPlayBackDatas replaces the whole address map from the
 * data host, and getPlayBackData reads it. The map is guarded by its own monitor because loading
 * and reading may run on different threads.
 */
package epg;

import androidx.collection.ArrayMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linklib.utils.HostUtil;
import com.linklib.utils.OKHttpUtils;
import com.models.live.datas.EpgObj;
import com.models.live.datas.PlayBackData;
import com.models.vod.db.gens.DaoMaster;
import com.models.vod.db.gens.DaoSession;
import com.models.vod.db.gens.EpgObjDao;
import com.utils.AppMain;

import java.util.List;

/**
 * The programme guide: the guide rows kept in the local table (read by the live page's bottom bar)
 * and the catch-up address of each channel guide (foreshow id), loaded from the data host.
 */
public final class EpgManager {
    public static final String PLAYBACK_PATH = "/api/live/playback";
    private static EpgManager instance;

    public final DaoSession daoSession;
    private final ArrayMap<String, PlayBackData> playBackDatas = new ArrayMap<>();

    private EpgManager() {
        // The database is opened writable on the first getInstance call, on the calling thread.
        daoSession = new DaoMaster(new DaoMaster.OpenHelper(AppMain.ctx(), "live_epg.db").getWritableDb()).newSession();
    }

    /**
     * synchronized so that two threads racing on the first call still create only one instance.
     */
    public static synchronized EpgManager getInstance() {
        if (instance == null) {
            instance = new EpgManager();
        }
        return instance;
    }

    /** The catch-up address of a channel guide, or null when none is loaded. */
    public PlayBackData getPlayBackData(String foreId) {
        synchronized (playBackDatas) {
            return playBackDatas.get(foreId);
        }
    }

    public boolean hasGuide(String foreId) {
        return daoSession.epgObjDao.queryBuilder().where(EpgObjDao.Properties.ForeId.eq(foreId)).count() > 0;
    }

    /** Replaces a channel guide's rows in the local table. */
    public void saveGuide(String foreId, List<EpgObj> programmes) {
        EpgObjDao dao = daoSession.epgObjDao;
        // The old rows of this id are deleted first, so a reload replaces the guide instead of
        // adding duplicate rows; an empty list leaves the id with no rows.
        dao.queryBuilder().where(EpgObjDao.Properties.ForeId.eq(foreId)).buildDelete().executeDeleteWithoutDetachingEntities();
        dao.insertInTx(programmes);
    }

    /** Loads the catch-up addresses, [{foreId, url}]; keeps the old ones when the host doesn't answer. */
    public void loadPlayBackDatas() {
        OKHttpUtils http = OKHttpUtils.getIns();
        okhttp3.ResponseBody body = http.getUrlBoby(HostUtil.Ins().getCurDataHost() + PLAYBACK_PATH);
        String json = body == null ? null : http.getStrFromBody(body);
        if (json == null) {
            return;
        }
        // The new map is built outside the lock and swapped in at once, so readers see either the
        // old set or the whole new one; a repeated foreId keeps its last entry.
        ArrayMap<String, PlayBackData> loaded = new ArrayMap<>();
        for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            PlayBackData data = new PlayBackData();
            data.setForeId(o.get("foreId").getAsString());
            data.setUrl(o.get("url").getAsString());
            loaded.put(data.getForeId(), data);
        }
        synchronized (playBackDatas) {
            playBackDatas.clear();
            // The cast selects the putAll(Map) overload.
            playBackDatas.putAll((java.util.Map<String, PlayBackData>) loaded);
        }
    }
}
