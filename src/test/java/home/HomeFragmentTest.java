/*
 * Runs HomeFragment inside a real MainActivity under Robolectric, with the kinds loaded and the
 * activity built in setUp. open() swaps the page in and waits through until(), which lets
 * background work run in real time while it advances the paused main looper. One test checks the
 * banner, the info bar's focus look and the kind tiles, then clicks a tile. The other rewrites the
 * stored banner list and refreshes it.
 */
package home;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.home.MoviesFragment;
import app.query.QueryKeyHelper;
import nav.FragmentNavigator;

import com.renbevia.MainActivity;
import com.timi.tv.s703.mkcp.R;
import com.vod.db.cls.VodTagDBMgr;
import com.vod.db.datas.VodKind;
import com.vod.db.datas.VodMovie;
import com.vod.helpers.KindHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import scan.MovieScanner;
import standin.VodListRoutes;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private MainActivity activity;

    /** The kinds the content server hands out, kept as a login keeps them. */
    public static void loadKinds() throws Exception {
        VodListRoutes.register();
        MovieScanner.getInstance().scanKinds();
    }

    /** Runs the main looper until the condition holds, background work going on meanwhile. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before each round, so one that is already true returns without
        // waiting. Otherwise up to 400 rounds of a 25 ms real sleep plus 25 ms of looper time give
        // about 10 s of each.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        // Checked once more after the loop, so a timeout fails the test here instead of returning
        // quietly.
        assertTrue(condition.getAsBoolean());
    }

    public static Fragment page(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    /** The pages the navigator tracks stay with the activity that showed them. */
    @After
    public void clearNavigator() {
        FragmentNavigator.instance = null;
    }

    @Before
    public void setUp() throws Exception {
        loadKinds();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This idle runs whatever the activity posted while starting, before any test begins.
        shadowOf(getMainLooper()).idle();
    }

    private HomeFragment open() throws InterruptedException {
        HomeFragment home = new HomeFragment();
        activity.changeFragmentAnim(home);
        // Waits for this very instance to be the shown page with its rootView set, since the tests
        // read its views directly.
        until(() -> page(activity) == home && home.rootView != null);
        return home;
    }

    @Test
    public void homePageShowsBannerKindTilesAndOpensKindBrowser() throws Exception {
        HomeFragment home = open();
        // the recommended movies come from the server into the banner, at most five
        until(() -> home.bannerAdapter.getItemCount() == 5);
        // Shows position over count: with five items and the first one shown, it reads 1/5.
        assertEquals("1/5", home.bannerIndicator.getText().toString());
        assertTrue(home.versionView.getText().toString().startsWith("Version"));
        // the MAC and version bar takes focus and looks it
        Drawable bar = home.infoLayout.getBackground();
        Drawable unfocused = bar.getCurrent();
        bar.setState(new int[]{android.R.attr.state_focused});
        // A different current drawable after state_focused shows that the background switches with
        // focus.
        assertNotSame(unfocused, bar.getCurrent());
        List<VodKind> kinds = KindHelper.Ins().getPKinds();
        // Tile 0 of the second row must show kind 1's getUiName, so the tiles start one kind after
        // the first in getPKinds.
        TextView second = home.secondRowItems[0].findViewById(R.id.name);
        assertEquals(kinds.get(1).getUiName(), second.getText().toString());

        home.secondRowItems[0].performClick();
        until(() -> page(activity) instanceof MoviesFragment);
        assertEquals(home.secondRowItems[0], home.anchorView);
    }

    /**
     * The rows are stored with 7 and 9 repeated, so the distinct ids in order are 7, 9, 11, 12,
     * 13, 14, 15. The expected set is the first five, so repeats don't count toward five. The
     * adapter's order is not checked.
     */
    @Test
    public void bannerKeepsFiveDistinctMoviesFromTheStore() throws Exception {
        HomeFragment home = open();
        until(() -> home.bannerAdapter.getItemCount() == 5);
        QueryKeyHelper helper = new QueryKeyHelper();
        helper.index = "1-1-33";
        helper.source = "LoginService";
        helper.enabled = true;
        helper.topic = activity.getString(R.string.topic_ser_recommend);
        helper.kind = activity.getString(R.string.kind_val_dy);
        String key = helper.build();
        List<VodMovie> stored = new ArrayList<>();
        for (int id : new int[]{7, 7, 9, 11, 9, 12, 13, 14, 15}) {
            VodMovie m = new VodMovie();
            m.setVodId(id);
            m.setQueryKey(key);
            stored.add(m);
        }
        VodTagDBMgr.Ins().clearMoviesDatas(key);
        VodTagDBMgr.Ins().insertMovies(stored);

        // No looper idle follows, so the asserts below need refreshBanner to update the adapter on
        // this thread.
        home.refreshBanner();

        HashSet<Integer> ids = new HashSet<>();
        for (Object o : home.bannerAdapter.items) ids.add(((VodMovie) o).getVodId());
        assertEquals(5, home.bannerAdapter.getItemCount());
        assertEquals(new HashSet<>(List.of(7, 9, 11, 12, 13)), ids);
        assertNotNull(home.bannerPager.getAdapter());
    }
}
