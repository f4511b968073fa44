/*
 * Exercises the VodTagDBMgr singleton under Robolectric: favourites, play history with kind
 * remarks, cached episode positions, movie lists stored per query key, and a Parcel round trip of
 * VodMovie and CmdDatas. All tests share the instance from Ins(). Asserts on a list's first row,
 * such as favourite 101 or history 201, hold only while no other row in that table sorts ahead of
 * it.
 */
package com.vod.db.cls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import app.query.QueryKeyHelper;

import com.vod.db.datas.VODPlayUrl;
import com.vod.db.datas.VodMovie;
import com.voiceprj.datas.CmdDatas;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VodTagDBMgrTest {

    /**
     * Sets only the id, a title made from it (101 gives m101) and the query key.
     */
    private static VodMovie movie(int id, String key) {
        VodMovie m = new VodMovie();
        m.setVodId(id);
        m.setTitle("m" + id);
        m.setQueryKey(key);
        return m;
    }

    /**
     * Keeps list order, so comparing its result with List.of also checks the order the store
     * returned.
     */
    private static List<Integer> ids(List<VodMovie> movies) {
        List<Integer> ids = new ArrayList<>();
        for (VodMovie m : movies) ids.add(m.getVodId());
        return ids;
    }

    /**
     * updateFavMovies must not make a favourite of 102, which was never inserted. The listed row's
     * key must contain TOPIC_FAV although the movie was built with key k.
     */
    @Test
    public void favouriteAddedListedAndDeleted() {
        VodTagDBMgr db = VodTagDBMgr.Ins();
        VodMovie fav = movie(101, "k");
        db.insertFavMovie(fav);                       // FavUpdateSource(true, ...)
        // Set after the insert, so the value read back can only have come through updateFavMovies.
        fav.setExDesc("2026-12-15");
        db.updateFavMovies(fav);                      // the details page's mapper
        db.updateFavMovies(movie(102, "k"));          // not a favourite: stays out

        List<VodMovie> favs = db.queryFavMovies();    // MoviesLoader, tab 2
        assertEquals(101, favs.get(0).getVodId());
        assertTrue(!ids(favs).contains(102));
        assertEquals("2026-12-15", favs.get(0).getExDesc());
        assertTrue(favs.get(0).getQueryKey().contains(QueryKeyHelper.TOPIC_FAV));
        assertEquals(101, db.queryFavMovie("fav", 101).getVodId());

        db.deleteFavMovie(101);                       // MovieRemover, mode 2
        assertTrue(!ids(db.queryFavMovies()).contains(101));
        assertNull(db.queryFavMovie("fav", 101));
    }

    /**
     * A replay of 201 must leave one row with the later position and progress, listed first and
     * ahead of 202, which was played in between.
     */
    @Test
    public void historyKeepsPositionAndIsUpdatedByALaterPlay() throws InterruptedException {
        VodTagDBMgr db = VodTagDBMgr.Ins();
        VodMovie first = movie(201, "k");
        first.addReMark("电影");                       // MoviesFragment opens it from the area
        first.setPlayPos(3);
        first.setPlayProgress(61000);
        db.insertHistoryMovie(first);
        Thread.sleep(5);
        db.insertHistoryMovie(movie(202, "k"));
        Thread.sleep(5);

        VodMovie later = movie(201, "k");             // played again, opened from the banner
        later.setPlayPos(4);
        later.setPlayProgress(5000);
        db.insertHistoryMovie(later);

        List<VodMovie> history = db.queryHistoryMovies();   // MoviesLoader, tab 1
        assertEquals(201, history.get(0).getVodId());
        assertEquals(202, history.get(1).getVodId());
        // Counts over the whole list, so a second row for 201 fails here even when the first two
        // places are right.
        assertEquals(1, history.stream().filter(m -> m.getVodId() == 201).count());
        assertEquals(4, history.get(0).getPlayPos());
        assertEquals(5000, history.get(0).getPlayProgress());
        assertTrue(history.get(0).getQueryKey().contains(QueryKeyHelper.TOPIC_HISTORY));
        assertEquals(4, db.queryHistoryMovie("h", 201).getPlayPos());   // MovieDetailsPage.loadMovie

        // the kind rows: the history of the kind keeps the remark of the earlier play
        assertEquals(List.of(201), ids(db.queryHistoryMoviesReMarks("电影", 20)));
        // A remark that no played movie carries gives an empty list, not null.
        assertTrue(db.queryHistoryMoviesReMarks("电视", 20).isEmpty());

        db.deleteHistoryMovie(201);
        assertNull(db.queryHistoryMovie("h", 201));
    }

    /**
     * Lookup and delete both go by vod id and URL together.
     */
    @Test
    public void episodePositionIsKeptAndDropped() {
        VodTagDBMgr db = VodTagDBMgr.Ins();
        VODPlayUrl url = new VODPlayUrl();
        url.setVodId(301);
        url.setUrl("http://127.0.0.1/1.m3u8");
        url.setPlayProgress(42000);
        url.setPlayTotalProgress(90000);
        db.insertCachePlayUrl(url);
        assertEquals(42000, db.queryCachePlayUrl(301, url.getUrl()).getPlayProgress());
        db.deleteCachePlayUrl(301, url.getUrl());
        assertNull(db.queryCachePlayUrl(301, url.getUrl()));
    }

    /**
     * The pinned JSON shows index, kind and topic becoming method, topicId and topicName, while
     * source and enabled add no field.
     */
    @Test
    public void bannerQueryReturnsOnlyItsOwnMoviesAndTheLimit() {
        // the key as HomeFragment.refreshBanner builds it
        QueryKeyHelper helper = new QueryKeyHelper();
        helper.index = "1-1-33";
        helper.source = "LoginService";
        helper.enabled = true;
        helper.topic = "推荐";
        helper.kind = "电影";
        String key = helper.build();
        // the details page's fixed recommendation key names the same list
        assertEquals("{\"topicId\":\"电影\",\"method\":\"1-1-33\",\"topicName\":\"推荐\"}", key);

        VodTagDBMgr db = VodTagDBMgr.Ins();
        // Cleared first so that rows already stored under this key cannot join the seven expected
        // below.
        db.clearMoviesDatas(key);
        List<VodMovie> saved = new ArrayList<>();
        for (int i = 1; i <= 7; i++) saved.add(movie(400 + i, key));
        // Inserted in the same batch under another key: it must stay out of this key's list and
        // survive this key's clear.
        saved.add(movie(499, "other"));
        db.insertMovies(saved);

        assertEquals(List.of(401, 402, 403, 404, 405, 406, 407), ids(db.queryMovies(key)));
        assertEquals(3, db.queryMovies(key, 1, 3).size());      // MovieDetailsPage: random, 10 at most
        db.clearMoviesDatas(key);
        assertTrue(db.queryMovies(key).isEmpty());
        assertEquals(List.of(499), ids(db.queryMovies("other")));
    }

    /**
     * Rewinding with setDataPosition(0) makes the reads start at the first written object, and the
     * reads follow the order of the writes. args[1] is the 12 given after SWITCH.
     */
    @Test
    public void movieAndCommandSurviveAParcel() {
        VodMovie m = movie(7, "k");
        m.setPlayPos(2);
        CmdDatas cmd = new CmdDatas(4, "SWITCH", "12");
        Parcel p = Parcel.obtain();
        p.writeParcelable(m, 0);
        p.writeParcelable(cmd, 0);
        p.setDataPosition(0);
        VodMovie m2 = p.readParcelable(VodMovie.class.getClassLoader());
        CmdDatas cmd2 = p.readParcelable(CmdDatas.class.getClassLoader());
        p.recycle();
        assertEquals(2, m2.getPlayPos());
        assertEquals(4, cmd2.type);
        assertEquals("12", cmd2.args[1]);
    }
}
