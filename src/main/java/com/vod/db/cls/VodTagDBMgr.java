/*
 * Stores VOD data in one SQLite file with four tables: movies per query key, favourites and
 * history keyed by movie id, and play positions keyed by movie id and address. Each entry is saved
 * whole as JSON in a json column, and the other columns exist to select and order rows. Reads
 * rebuild objects through readMovies or Gson, and callers get the single instance through Ins(),
 * which takes the application context from AppMain.
 */
package com.vod.db.cls;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.query.QueryKeyHelper;

import com.google.gson.Gson;
import com.utils.AppMain;
import com.vod.db.datas.VODPlayUrl;
import com.vod.db.datas.VodMovie;

import java.util.ArrayList;
import java.util.List;

/**
 * The local store of the VOD pages: movies cached per query key, favourites, the watch history
 * (episode, position and the kinds a movie was opened from) and the position within each episode.
 */
public final class VodTagDBMgr extends SQLiteOpenHelper {
    private static final String DB_NAME = "vod_tag.db";
    private static final int DB_VERSION = 1;
    private static final Gson GSON = new Gson();
    private static VodTagDBMgr ins;

    private final Context context;

    private VodTagDBMgr(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /** The store of the running application. */
    public static synchronized VodTagDBMgr Ins() {
        Context app = AppMain.ctx().getApplicationContext();
        // Rebuilt when the application context differs from the one kept, so the instance follows
        // the running application.
        if (ins == null || ins.context != app) {
            ins = new VodTagDBMgr(app);
        }
        return ins;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement _id keeps the order in which rows were stored, which queryMovies sorts
        // by; the index serves the query_key lookups.
        db.execSQL("CREATE TABLE movies (_id INTEGER PRIMARY KEY AUTOINCREMENT, query_key TEXT, vod_id INTEGER, json TEXT)");
        db.execSQL("CREATE INDEX movies_key ON movies (query_key)");
        // vod_id as primary key allows one row per movie, so replacing inserts overwrite instead
        // of adding duplicates.
        db.execSQL("CREATE TABLE fav (vod_id INTEGER PRIMARY KEY, insert_ts INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE history (vod_id INTEGER PRIMARY KEY, insert_ts INTEGER, remarks TEXT, json TEXT)");
        // One row per pair of movie and address.
        db.execSQL("CREATE TABLE play_url (vod_id INTEGER, url TEXT, json TEXT, PRIMARY KEY (vod_id, url))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every table, with its data, before the tables are made again.
        for (String table : new String[] { "movies", "fav", "history", "play_url" }) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    private static List<VodMovie> readMovies(Cursor c, String queryKey) {
        List<VodMovie> movies = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                // Each movie is rebuilt from its stored JSON; reads of the movies table select
                // only json, so their insert time stays as the JSON gave it.
                VodMovie m = VodMovie.fromJson(c.getString(c.getColumnIndexOrThrow("json")));
                int ts = c.getColumnIndex("insert_ts");
                // When the query selected insert_ts, the column overrides the time in the JSON.
                if (ts >= 0) m.setInsertTs(c.getLong(ts));
                // A non-null key is set on every movie returned, while null leaves the key from
                // the JSON.
                if (queryKey != null) m.setQueryKey(queryKey);
                movies.add(m);
            }
        } finally {
            // The cursor is closed even when building a movie throws.
            c.close();
        }
        return movies;
    }

    private static VodMovie first(List<VodMovie> movies) {
        return movies.isEmpty() ? null : movies.get(0);
    }

    // ---- movies cached per query key

    /** Stores the movies, each under its own query key, after the ones already there. */
    public void insertMovies(List<VodMovie> movies) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction, so either all rows are stored or none; null entries are skipped.
        db.beginTransaction();
        try {
            for (VodMovie m : movies) {
                if (m == null) continue;
                ContentValues v = new ContentValues();
                v.put("query_key", m.getQueryKey());
                v.put("vod_id", m.getVodId());
                v.put("json", m.toJson());
                db.insert("movies", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void clearMoviesDatas(String queryKey) {
        getWritableDatabase().delete("movies", "query_key = ?", new String[] { queryKey });
    }

    /** All movies kept under the key, in the order they were stored. */
    public List<VodMovie> queryMovies(String queryKey) {
        return queryMovies(queryKey, 0, -1);
    }

    /** At most limit (all when negative) movies kept under the key: order 0 as stored, 1 shuffled. */
    public List<VodMovie> queryMovies(String queryKey, int order, int limit) {
        // Order 1 sorts by RANDOM() and any other value by _id; a negative limit passes no LIMIT
        // at all.
        Cursor c = getReadableDatabase().query("movies", new String[] { "json" }, "query_key = ?",
                new String[] { queryKey }, null, null, order == 1 ? "RANDOM()" : "_id",
                limit < 0 ? null : String.valueOf(limit));
        // A null key, so each movie keeps the query key its JSON holds.
        return readMovies(c, null);
    }

    // ---- favourites

    /** Adds the movie to the favourites, or moves it to the top, stamped with the time now. */
    public void insertFavMovie(VodMovie movie) {
        // This also stamps the caller's movie object with the time.
        movie.setInsertTs(System.currentTimeMillis());
        ContentValues v = new ContentValues();
        v.put("vod_id", movie.getVodId());
        v.put("insert_ts", movie.getInsertTs());
        v.put("json", movie.toJson());
        // Replacing the row with the same vod_id writes the new time, which moves the movie to the
        // top of queryFavMovies.
        getWritableDatabase().insertWithOnConflict("fav", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Rewrites a favourite that is there; a movie that is not a favourite stays out. */
    public void updateFavMovies(VodMovie movie) {
        ContentValues v = new ContentValues();
        v.put("json", movie.toJson());
        // Only json is rewritten, so insert_ts and the favourite's place in the list stay; with no
        // matching row, nothing changes.
        getWritableDatabase().update("fav", v, "vod_id = ?", new String[] { String.valueOf(movie.getVodId()) });
    }

    public void deleteFavMovie(int vodId) {
        getWritableDatabase().delete("fav", "vod_id = ?", new String[] { String.valueOf(vodId) });
    }

    /** The favourites, the latest first, under the favourites' key. */
    public List<VodMovie> queryFavMovies() {
        Cursor c = getReadableDatabase().query("fav", new String[] { "insert_ts", "json" }, null, null,
                null, null, "insert_ts DESC");
        // QueryKeyHelper supplies the favourites' key, which readMovies sets on every movie.
        return readMovies(c, new QueryKeyHelper().getFavQueryKey(null));
    }

    /** The favourite with this id, under the given key, or null. */
    public VodMovie queryFavMovie(String queryKey, int vodId) {
        Cursor c = getReadableDatabase().query("fav", new String[] { "insert_ts", "json" }, "vod_id = ?",
                new String[] { String.valueOf(vodId) }, null, null, null);
        return first(readMovies(c, queryKey));
    }

    // ---- watch history

    /**
     * Records a play of the movie: its episode (playPos) and position (playProgress) replace the
     * ones kept, its kinds join the kept ones, and it moves to the top of the history.
     */
    public void insertHistoryMovie(VodMovie movie) {
        SQLiteDatabase db = getWritableDatabase();
        String[] id = { String.valueOf(movie.getVodId()) };
        Cursor c = db.query("history", new String[] { "remarks" }, "vod_id = ?", id, null, null, null);
        try {
            // A row without remarks, or no row at all, adds nothing.
            if (c.moveToFirst() && c.getString(0) != null) {
                // Each comma-separated kind already kept is handed to the movie through addReMark
                // before the movie's remarks are written back.
                for (String remark : c.getString(0).split(",")) movie.addReMark(remark);
            }
        } finally {
            c.close();
        }
        movie.setInsertTs(System.currentTimeMillis());
        ContentValues v = new ContentValues();
        v.put("vod_id", movie.getVodId());
        v.put("insert_ts", movie.getInsertTs());
        v.put("remarks", movie.getReMarks());
        v.put("json", movie.toJson());
        // Replaces the whole row, so the new json with the current episode and position overrides
        // the old one.
        db.insertWithOnConflict("history", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteHistoryMovie(int vodId) {
        getWritableDatabase().delete("history", "vod_id = ?", new String[] { String.valueOf(vodId) });
    }

    /** The history, the latest play first, under the history's key. */
    public List<VodMovie> queryHistoryMovies() {
        Cursor c = getReadableDatabase().query("history", new String[] { "insert_ts", "json" }, null, null,
                null, null, "insert_ts DESC");
        return readMovies(c, new QueryKeyHelper().getHistoryQueryKey(null));
    }

    /** The history entry of this id, under the given key, or null. */
    public VodMovie queryHistoryMovie(String queryKey, int vodId) {
        Cursor c = getReadableDatabase().query("history", new String[] { "insert_ts", "json" }, "vod_id = ?",
                new String[] { String.valueOf(vodId) }, null, null, null);
        return first(readMovies(c, queryKey));
    }

    /** At most limit movies of the history that were opened from the kind, the latest first. */
    public List<VodMovie> queryHistoryMoviesReMarks(String remark, int limit) {
        // instr looks for the kind with a comma on each side, so a stored kind matches only when
        // the remarks hold it between two commas. SQLite treats a negative LIMIT as no limit.
        Cursor c = getReadableDatabase().query("history", new String[] { "insert_ts", "json" },
                "instr(remarks, ?) > 0", new String[] { "," + remark + "," }, null, null, "insert_ts DESC",
                String.valueOf(limit));
        return readMovies(c, new QueryKeyHelper().getHistoryQueryKey(null));
    }

    // ---- position within each episode

    public void insertCachePlayUrl(VODPlayUrl playUrl) {
        ContentValues v = new ContentValues();
        v.put("vod_id", playUrl.getVodId());
        v.put("url", playUrl.getUrl());
        // The whole object is kept as JSON, so every field it serialises comes back in
        // queryCachePlayUrl.
        v.put("json", GSON.toJson(playUrl));
        // A second save for the same movie and address replaces the first.
        getWritableDatabase().insertWithOnConflict("play_url", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteCachePlayUrl(int vodId, String url) {
        getWritableDatabase().delete("play_url", "vod_id = ? AND url = ?", new String[] { String.valueOf(vodId), url });
    }

    /** The kept episode of this movie and address (with its position), or null. */
    public VODPlayUrl queryCachePlayUrl(int vodId, String url) {
        Cursor c = getReadableDatabase().query("play_url", new String[] { "json" }, "vod_id = ? AND url = ?",
                new String[] { String.valueOf(vodId), url }, null, null, null);
        try {
            // Only the first row is read, and the primary key allows no more than one.
            return c.moveToFirst() ? GSON.fromJson(c.getString(0), VODPlayUrl.class) : null;
        } finally {
            c.close();
        }
    }
}
