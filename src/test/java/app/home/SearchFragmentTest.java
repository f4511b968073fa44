/*
 * Exercises SearchFragment's on-screen keyboard search against the routes VodListRoutes registers:
 * pinyin initials, traditional characters, zhuyin keys, an empty result, paging through results
 * and opening one. setUp sends the search broadcast and waits until the page is shown with
 * keyboard rows bound. press, find and results then wait on the live fragment's fields instead of
 * sleeping for fixed times. until and page are public and static so other test classes share them,
 * and clearNavigator resets FragmentNavigator.instance after each test.
 */
package app.home;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.renbevia.MainActivity;
import com.timi.tv.s703.mkcp.R;
import com.vod.db.datas.VodMovie;

import app.util.AppUtils;
import nav.FragmentNavigator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.VodListRoutes;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    private MainActivity activity;
    private SearchFragment search;

    /** Runs the main looper until the condition holds, background work going on meanwhile. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // Checks up to 400 times; each pass sleeps 25 ms of real time so background threads can
        // progress, then advances the paused main looper by 25 ms, so a condition gets about 10 s
        // of each before the final assertTrue fails the test.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(condition.getAsBoolean());
    }

    public static Fragment page(MainActivity activity) {
        // The fragment currently in main_fragment_container is the page the user sees.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    @Before
    public void setUp() throws Exception {
        VodListRoutes.register();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the home page's search tile and the kind browser's search button send this broadcast
        AppUtils.startSearch(activity);
        // The search page counts as ready only once rowsAdapter has items, so that press can find
        // keys.
        until(() -> page(activity) instanceof SearchFragment && ((SearchFragment) page(activity)).rowsAdapter.getItemCount() > 0);
        search = (SearchFragment) page(activity);
    }

    @After
    public void clearNavigator() {
        FragmentNavigator.instance = null;
    }

    private void press(String key) throws InterruptedException {
        // A key may not exist until the grid lays it out, hence the wait before the click.
        until(() -> find(search.keyGrid, key) != null);
        find(search.keyGrid, key).performClick();
    }

    private static View find(ViewGroup grid, String tag) {
        // Only children currently attached are searched, so a key scrolled out of view is not
        // found and null comes back.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (tag.equals(grid.getChildAt(i).getTag())) return grid.getChildAt(i);
        }
        return null;
    }

    private List<String> results() throws InterruptedException {
        // A null searchSubscription means no search is in flight, so the titles read next belong
        // to the latest text.
        until(() -> search.searchSubscription == null && search.resultAdapter != null);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < search.resultAdapter.size(); i++) titles.add(((VodMovie) search.resultAdapter.get(i)).getTitle());
        return titles;
    }

    @Test
    public void keyboardSearchesByInitialsCharactersAndZhuyinThenPagesAndOpens() throws Exception {
        assertTrue(search.pyMode);
        // pinyin initials from the keys: x y
        // the user reads each result before the next key
        press("X");
        // X alone matches 6 titles.
        assertEquals(6, results().size());
        press("Y");
        // The field shows the keys in upper case while pageParams.keyword holds them lower-cased,
        // so XY becomes xy.
        assertEquals("XY", search.searchText.getText().toString());
        assertEquals(List.of("西游记", "西游降魔篇", "大话西游", "喜羊羊与灰太狼"), results());
        assertEquals("xy", search.pageParams.keyword);

        // traditional characters are searched as simplified ones
        search.searchText.setText("紅樓夢");
        assertEquals(List.of("红楼梦"), results());
        assertEquals("红楼梦", search.pageParams.keyword);
        // A query made of characters sets pageParams.mode to 1.
        assertEquals(1, search.pageParams.mode);

        // backspace and clear, then the zhuyin keyboard: ㄒ ㄧ stand for x y
        search.backButton.performClick();
        // Backspace drops the last character of the displayed traditional text, not of the
        // converted keyword.
        assertEquals("紅樓", search.searchText.getText().toString());
        search.clearButton.performClick();
        // inputTypeLayout toggles pyMode; it is clicked twice in this test, the second time
        // returning to pinyin.
        search.inputTypeLayout.performClick();
        assertTrue(!search.pyMode);
        press("ㄒ");
        press("ㄧ");
        assertEquals(List.of("西游记", "西游降魔篇", "大话西游", "喜羊羊与灰太狼"), results());
        assertEquals("xy", search.pageParams.keyword);

        // back to the pinyin keys; nothing found: an empty grid
        search.inputTypeLayout.performClick();
        assertTrue(search.pyMode);
        search.searchText.setText("qqq");
        assertEquals(List.of(), results());

        // "m": the 36 "Movies N" titles and 3 Chinese ones, 20 a page; DOWN on the last row asks for the next page
        search.searchText.setText("m");
        // 39 matches at 20 a page, so the first page holds 20.
        assertEquals(20, results().size());
        // Position 19 is the last item of the first page; DOWN there loads the next page, bringing
        // the grid to 20 + 19 = 39.
        search.resultPresenter.listeners.get(0).onItemKeyCode(null, KeyEvent.KEYCODE_DPAD_DOWN, null, 19);
        until(() -> search.resultAdapter.size() == 39);
        assertEquals(1, search.pageParams.currentPage);
        // Pages count from 0, so 39 results at 20 a page give maxPage 1, and the second page is
        // currentPage 1.
        assertEquals(1, search.pageParams.maxPage);
        // Index 35 is the 36th item, so the Movies N titles come first and in order.
        assertEquals("Movies 36", ((VodMovie) search.resultAdapter.get(35)).getTitle());

        // a new query after paging starts from its first page: "m1" is "Movies 1" and "Movies 10".."19"
        search.searchText.append("1");
        // Movies 1 plus Movies 10 to 19 makes 11.
        assertEquals(11, results().size());
        assertEquals(0, search.pageParams.currentPage);

        search.resultPresenter.listeners.get(0).onItemClick(null, 0);
        until(() -> page(activity) instanceof MovieDetailsPage);
        // The details page gets the very movie object held by the first result.
        assertEquals(search.resultAdapter.get(0), ((MovieDetailsPage) page(activity)).movie);
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void zhuyinKeysComeFirstInTaiwan() throws Exception {
        // Under the zh-rTW qualifier the page starts in zhuyin mode.
        assertTrue(!search.pyMode);
        until(() -> find(search.keyGrid, "ㄅ") != null);
        // the last zhuyin key, one past the pinyin keys
        search.keyGrid.scrollToPosition(search.zyRowAdapter.size() - 1);
        press("ㄦ");
        assertEquals("ㄦ", search.searchText.getText().toString());
    }

    @Test
    public void upFromTheTopKeysReachesTheButtonsAbove() throws Exception {
        until(() -> find(search.keyGrid, "A") != null);
        View up = search.keyGrid.focusSearch(find(search.keyGrid, "A"), View.FOCUS_UP);
        // Any of the three buttons above the keys is accepted, since which one focus search picks
        // depends on layout.
        assertTrue(up == search.clearButton || up == search.backButton || up == search.spaceButton);
    }
}
