/*
 * Drives FavHistoryFragment inside a full MainActivity under Robolectric. Each test first puts
 * rows into the VodTagDBMgr store. It then sends a broadcast that opens the page and reads the
 * grid back through movieAdapter and gridView. open chains three steps: the broadcast, a wait
 * until the fragment is the page, and a wait until the grid holds the expected number of child
 * views. Loading runs off the main thread, so every check goes through until, which sleeps in real
 * time and advances the main looper in turn. tearDown resets the navigator, the login token and
 * the subtitle preferences, which outlive a single test.
 */
package app.home;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ItemBridgeAdapter;

import app.ui.presenter.MovieResultPresenter;

import com.linklib.data.UsrInfo;
import com.renbevia.MainActivity;
import com.timi.tv.s703.mkcp.R;
import com.vod.db.cls.VodTagDBMgr;
import com.vod.db.datas.VodMovie;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import nav.FragmentNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.VodDetailRoutes;
import subtitle.SubtitlePrefs;

@RunWith(RobolectricTestRunner.class)
public class FavHistoryFragmentTest {
    /**
     * Built fresh for every test in setUp; open and page both read its fragment manager.
     */
    private MainActivity activity;
    /**
     * Rows inserted through this manager are what the page is expected to list, as the assertions
     * on rows show.
     */
    private final VodTagDBMgr db = VodTagDBMgr.Ins();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during startup, so the first broadcast reaches an activity that has
        // finished settling.
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // These static fields outlive the activity. Clearing them keeps one test's navigator,
        // token and preferences out of the next test.
        FragmentNavigator.instance = null;
        UsrInfo.Ins().setUsrTOKEN("", 0L);
        SubtitlePrefs.getInstance().prefs = null;
    }

    /** Runs the main looper until the condition holds, background work going on meanwhile. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 400 rounds of 25 ms, about 10 s of wall time and of looper time. The real
        // sleep lets background loads progress, and idleFor then delivers their posted results.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        // Checks once more after the loop, so a timeout becomes an assertion failure. A condition
        // that is already true passes at once.
        assertTrue(condition.getAsBoolean());
    }

    static Fragment page(MainActivity activity) {
        // Returns whatever fragment currently sits in the main container, or null before anything
        // is shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    /** A movie played up to the given position text, stored a moment after the one before. */
    private static VodMovie movie(int id, String position) throws InterruptedException {
        // The short sleep makes each stored movie later than the one before it, so insertion order
        // decides the expected order: 202, inserted after 201, is listed first.
        Thread.sleep(3);
        VodMovie m = new VodMovie();
        m.setVodId(id);
        m.setTitle("Movie " + id);
        // The text placed here is what the history row shows as its play position, through a
        // format string.
        m.setExDesc(position);
        return m;
    }

    private static List<Integer> rows(FavHistoryFragment f) {
        List<Integer> ids = new ArrayList<>();
        // Reads ids in adapter order. The cast assumes every adapter item is a VodMovie.
        for (int i = 0; i < f.movieAdapter.size(); i++) ids.add(((VodMovie) f.movieAdapter.get(i)).getVodId());
        return ids;
    }

    private FavHistoryFragment open(String action, int shown) throws InterruptedException {
        // The action chooses the tab: "action.op.history" opens history and "action.op.fav" opens
        // favourites.
        activity.sendBroadcast(new Intent(action));
        until(() -> page(activity) instanceof FavHistoryFragment);
        FavHistoryFragment f = (FavHistoryFragment) page(activity);
        // Also waits for the child views, so a test can reach into view holders right away. shown
        // must equal the number of rows the store yields.
        until(() -> f.movieAdapter != null && f.gridView.getChildCount() == shown);
        return f;
    }

    @Test
    public void historyBroadcastListsTheStoreAndALongPressDeletesFromBoth() throws Exception {
        db.insertHistoryMovie(movie(201, "00:01:01"));
        db.insertHistoryMovie(movie(202, "00:00:05"));
        // 202 is both played and favourited, so history lists two rows while favourites lists only
        // 202.
        db.insertFavMovie(movie(202, "2026-12-15"));

        FavHistoryFragment f = open("action.op.history", 2);
        assertEquals(List.of(202, 201), rows(f));
        TextView line = ((MovieResultPresenter.MovieViewHolder) ((ItemBridgeAdapter.ViewHolder)
                f.gridView.findViewHolderForAdapterPosition(1)).getViewHolder()).descView;
        // Row 1 is 201, whose text "00:01:01" is passed through the play-position format.
        assertEquals(activity.getString(R.string.fav_history_page_history_play_pos_fmt, "00:01:01"), line.getText().toString());

        // Focusing the collect tab switches the page to tabType 2, which lists favourites only.
        f.collectTab.requestFocus();
        until(() -> f.tabType == 2 && rows(f).equals(List.of(202)) && f.gridView.getChildCount() == 1);
        // Long-pressing the single favourite row empties the favourites list and the favourites
        // store, while both history rows remain.
        f.gridView.getLayoutManager().findViewByPosition(0).performLongClick();
        until(() -> f.movieAdapter.size() == 0 && f.gridView.getChildCount() == 0);
        assertTrue(db.queryFavMovies().isEmpty());
        assertEquals(2, db.queryHistoryMovies().size());
    }

    @Test
    public void unmarkingAFavouriteOnItsDetailsPageDropsItsRowOnTheWayBack() throws Exception {
        // Prepares what the details page needs before it opens: the server, its routes, a token
        // valid for 3,600,000 ms (one hour), and subtitle preferences stored privately (mode 0).
        StandInServer.start();
        VodDetailRoutes.register();
        // Behind the activation check, as a test's own call may be: the token a grant would leave.
        UsrInfo.Ins().setUsrTOKEN("test-token", System.currentTimeMillis() + 3_600_000L);
        Context ctx = RuntimeEnvironment.getApplication();
        SubtitlePrefs.getInstance().prefs = ctx.getSharedPreferences(ctx.getPackageName() + "_subtitles", 0);
        db.insertFavMovie(movie(101, "2026-12-14"));
        db.insertFavMovie(movie(102, "2026-12-15"));

        FavHistoryFragment f = open("action.op.fav", 2);
        // 102 was stored later and is listed first, so position 1 is 101, the movie whose
        // favourite mark is removed below.
        f.gridView.setSelectedPosition(1);
        shadowOf(getMainLooper()).idle();
        f.gridView.getLayoutManager().findViewByPosition(1).performClick();
        until(() -> page(activity) instanceof MovieDetailsPage);
        MovieDetailsPage details = (MovieDetailsPage) page(activity);
        // Waits until the details page has loaded and shows the favourite mark, so the click that
        // follows clears it rather than setting it.
        until(() -> details.prepared && details.favorite);
        details.collectLayout.performClick();
        until(() -> db.queryFavMovie("fav", 101) == null);
        // Presses back up to four times, because the details page may close its own layers before
        // it leaves.
        for (int i = 0; i < 4 && page(activity) == details; i++) {
            activity.onBackPressed();
            shadowOf(getMainLooper()).idle();
        }
        // Back on the same fragment instance, the unmarked 101 is gone and only 102 remains.
        until(() -> page(activity) == f && rows(f).equals(List.of(102)));
    }

    @Test
    public void afterALongPressDeleteAResultFindsTheRowsThatMovedUp() throws Exception {
        // Inserted in the order 303, 302, 301, so the page lists them newest first: 301, 302, 303.
        for (int id = 303; id >= 301; id--) db.insertHistoryMovie(movie(id, "00:10:00"));
        FavHistoryFragment f = open("action.op.history", 3);
        for (int i = 0; i < 3; i++) {
            f.gridView.setSelectedPosition(i);
            shadowOf(getMainLooper()).idle();
        }
        // Row 0 is 301; deleting it moves 302 and 303 up to rows 0 and 1.
        f.gridView.getLayoutManager().findViewByPosition(0).performLongClick();
        until(() -> rows(f).equals(List.of(302, 303)));
        assertNull(db.queryHistoryMovie("history", 301));

        // 303, now the second row, was played again: the details page hands it back.
        Bundle played = new Bundle();
        played.putBoolean("KEY_HISTORY_ADD_DEL", true);
        played.putParcelable("KEY_HISTORY_MOVIE", db.queryHistoryMovie("history", 303));
        // Delivers the result as the details page would, with the history flag and the replayed
        // movie. The page moves 303 to the top.
        activity.getSupportFragmentManager().setFragmentResult("KEY_CALLBACK_FAV_HISTORY", played);
        until(() -> rows(f).equals(List.of(303, 302)));
        // The position map must follow the reorder: 303 maps to 0 and 302 to 1, not to their
        // positions before the move.
        assertEquals(Integer.valueOf(0), f.positionByMovieId.get(303));
        assertEquals(Integer.valueOf(1), f.positionByMovieId.get(302));
    }
}
