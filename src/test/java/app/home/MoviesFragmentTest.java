/*
 * Tests MoviesFragment for the first parent kind, shown in a MainActivity through
 * changeFragmentAnim. It reuses page, until and loadKinds from HomeFragmentTest. setUp waits until
 * the fragment is the page and holds its first rows. The tests then page with DPAD_DOWN through a
 * VideoItemListener, reload through selectedKinds and loadMovies, and inspect the filter panel's
 * rows, statuses and on-screen placement.
 */
package app.home;

import static home.HomeFragmentTest.page;
import static home.HomeFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.widget.ArrayObjectAdapter;

import com.renbevia.MainActivity;
import com.timi.tv.s703.mkcp.R;
import com.vod.db.datas.VodKind;
import com.vod.db.datas.VodMovie;
import com.vod.helpers.KindHelper;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import home.HomeFragmentTest;
import nav.FragmentNavigator;

@RunWith(RobolectricTestRunner.class)
public class MoviesFragmentTest {
    private MoviesFragment movies;
    private VodKind kind;

    @After
    public void clearNavigator() {
        FragmentNavigator.instance = null;
    }

    @Before
    public void setUp() throws Exception {
        // Kinds must be loaded before the activity is built. get(0) below needs at least one
        // parent kind.
        HomeFragmentTest.loadKinds();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        kind = KindHelper.Ins().getPKinds().get(0);
        movies = new MoviesFragment(kind, null);
        activity.changeFragmentAnim(movies);
        until(() -> page(activity) == movies && movies.movieAdapter.size() > 0);
    }

    private void down(int position) {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        // A fresh listener sends DOWN as if pressed on the item at the given adapter position.
        new MoviesFragment.VideoItemListener(movies).onItemKeyCode(movies.videoList, KeyEvent.KEYCODE_DPAD_DOWN, event, position);
    }

    @Test
    public void browsingAKindPagesToItsEnd() throws Exception {
        // The first load fills exactly one page of the resource's size.
        int pageSize = movies.getResources().getInteger(R.integer.video_item_count_in_page);
        assertEquals(pageSize, movies.movieAdapter.size());
        assertEquals("1-1-33", movies.filterParams.code);
        assertEquals("MoviesPage", movies.filterParams.pageTag);
        assertEquals(3, movies.filterParams.sortMode);
        assertEquals(List.of(kind.getJsonFieldValue()), movies.filterParams.params.get(kind.getJsonFieldName()));
        for (int i = 0; i < movies.movieAdapter.size(); i++) {
            assertEquals(kind.getJsonFieldValue(), ((VodMovie) movies.movieAdapter.get(i)).getTypeId());
        }

        // DOWN on the last row of the first page asks for the next one, which is the last
        int total = movies.filterParams.pageCount;
        assertEquals(2, total);
        down(pageSize - 1);
        until(() -> movies.movieAdapter.size() > pageSize);
        assertEquals(1, movies.filterParams.pageNo);
        int all = movies.movieAdapter.size();
        // Waits until no load is pending before the second DOWN. An unchanged pageNo afterwards
        // then shows that paging stopped at the last page, not that a load was still running.
        until(() -> movies.movieLoadTask == null);
        down(all - 1);
        // Nothing changes to wait on, so a fixed pause gives a stray load time to start.
        Thread.sleep(300);
        assertEquals(1, movies.filterParams.pageNo);
        assertEquals(all, movies.movieAdapter.size());
    }

    @Test
    public void filterChoicesNarrowTheQuery() throws Exception {
        VodKind year = new VodKind();
        year.setName("2016");
        year.setJsonFieldName("year");
        year.setJsonFieldValue("2016");
        // Clears the kind selection and puts a single year choice in row 0, so the reload filters
        // by it.
        movies.selectedKindIndex.set(-1);
        movies.selectedKinds.clear();
        movies.selectedKinds.put(0, year);
        movies.loadMovies(true);
        until(() -> movies.movieLoadTask == null && movies.videoList.getAdapter() != null);
        // The year parameter is added alongside the kind's own, not in its place.
        assertEquals(List.of("2016"), movies.filterParams.params.get("year"));
        assertEquals(List.of(kind.getJsonFieldValue()), movies.filterParams.params.get(kind.getJsonFieldName()));
        assertTrue(movies.movieAdapter.size() > 0);
        for (int i = 0; i < movies.movieAdapter.size(); i++) {
            assertEquals("2016", ((VodMovie) movies.movieAdapter.get(i)).getYear());
        }

        // a choice no movie has: the grid is empty and nothing breaks
        year.setJsonFieldValue("1900");
        movies.loadMovies(true);
        until(() -> movies.movieLoadTask == null && movies.videoList.getAdapter() != null);
        assertEquals(0, movies.movieAdapter.size());
    }

    @Test
    public void theServersFilterChoicesStartUnselected() throws Exception {
        // each row's leading "all" entry is the selected one (status 0); the server's choices are not (2)
        movies.filterButton.performClick();
        until(() -> movies.classList.isShown() && movies.classRows.size() == 4);
        for (int r = 0; r < movies.classRows.size(); r++) {
            ArrayObjectAdapter row = (ArrayObjectAdapter) movies.classRows.get(r);
            assertEquals(0, ((VodKind) row.get(0)).getStatus());
            for (int i = 1; i < row.size(); i++) {
                // The kind's name is the assertion message, so a failure names the choice that was
                // marked.
                assertEquals(((VodKind) row.get(i)).getName(), 2, ((VodKind) row.get(i)).getStatus());
            }
        }
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp-land-mdpi")
    public void theFilterRowsAndTheLeftMenuAreReachableOnScreen() throws Exception {
        // the filter button shows the filter rows; RIGHT from it reaches them
        movies.filterButton.performClick();
        until(() -> movies.classList.isShown() && movies.classList.getChildCount() == 4);
        View right = movies.filterButton.focusSearch(View.FOCUS_RIGHT);
        // The view that focus reaches to the right lies three parents below classList, so it is
        // inside one of the filter rows.
        assertTrue(right != null && right.getParent().getParent().getParent() == movies.classList);
        // the last row fits in the height the page counts for the rows
        assertTrue(movies.classList.getChildAt(3).getBottom() <= movies.classList.getHeight());
        // the search and filter buttons sit over the sub-kinds; scrolled to the end, that column is on screen
        assertTrue(movies.filterButton.getParent() == movies.leftMenu && movies.secondList.getParent() == movies.leftMenu);
        // The furthest horizontal scroll is content width minus viewport width. A left edge at or
        // beyond it lies within the last screenful.
        int end = movies.scrollView.getChildAt(0).getWidth() - movies.scrollView.getWidth();
        assertTrue(movies.leftMenu.getLeft() >= end);
    }
}
