/*
 * Robolectric tests for ChalDetailFragment inside a real MainActivity. They cover the kind list
 * built from header names and server kinds, the slide that swaps the row grid when another kind is
 * selected, a cancelled slide, and the live kind's channel rows with favourites and history. The
 * tests touch shared statics: LiveData maps, AppAdapter saved lists and the FragmentNavigator
 * singleton, so they restore what they change. HomeFragmentTest.until polls until the asynchronous
 * loads settle.
 */
package app.home;

import static home.HomeFragmentTest.page;
import static home.HomeFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;

import com.linklib.utils.AppAdapter;
import com.models.live.datas.Chal;
import com.models.vod.datas.HomeListRow;
import com.renbevia.MainActivity;
import com.timi.tv.s703.mkcp.R;
import com.vod.db.datas.VodKind;
import com.vod.db.datas.VodMovie;
import com.vod.helpers.KindHelper;

import java.util.ArrayList;
import java.util.List;

import livedata.LiveData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import home.HomeFragmentTest;
import io.reactivex.internal.operators.observable.ObservableCreate;
import livedata.ChannelLoadTask;
import nav.FragmentNavigator;
import standin.LiveServer;
import standin.StandInServer;
import tasks.ChannelReloadTask;

@RunWith(RobolectricTestRunner.class)
public class ChalDetailFragmentTest {
    private MainActivity activity;
    private ChalDetailFragment page;

    /**
     * Captured when each test instance is created, before a test replaces the static maps, so
     * clearNavigator can put them back.
     */
    private final ArrayMap<String, ArrayList<Chal>> entries = LiveData.entries;
    private final ArrayMap<String, ArrayList<Chal>> groups = LiveData.groups;

    @After
    public void clearNavigator() {
        // Resets the static navigator so its state does not carry from one test to the next.
        FragmentNavigator.instance = null;
        LiveData.entries = entries;
        LiveData.groups = groups;
    }

    @Before
    public void setUp() throws Exception {
        // Kinds are loaded before the activity is built, so the page's kind list has server kinds
        // to show.
        HomeFragmentTest.loadKinds();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = new ChalDetailFragment();
        activity.changeFragmentAnim(page);
        until(() -> page(activity) == page && page.kindAdapter.size() > 0);
    }

    private static int rowCount(ChalDetailFragment f) {
        ItemBridgeAdapter bridge = (ItemBridgeAdapter) f.currentGrid.getAdapter();
        // -1 signals that the grid has no adapter yet, which is distinct from an empty adapter's
        // 0.
        return bridge == null ? -1 : bridge.getItemCount();
    }

    @Test
    public void kindRowsShowAndANewKindSlidesIn() throws Exception {
        // the first kind (a configured header kind) shows its rows
        until(() -> rowCount(page) > 0);
        // The first row's first item is a VodMovie, so a header kind fills its rows with movies.
        ArrayObjectAdapter rows = page.newAdapter;
        HomeListRow first = (HomeListRow) rows.get(0);
        assertTrue(first.getAdapter().get(0) instanceof VodMovie);

        // a server kind: its rows replace the header kind's after the slide
        page.kindGridView.setSelectedPosition(2);
        // The slide is over once nextGrid is hidden again and rows are shown.
        until(() -> page.lastPosition == 2 && page.nextGrid.getVisibility() == View.GONE && rowCount(page) > 0);
        assertEquals(View.GONE, page.errorView.getVisibility());

        // the kind with no movies: no movie rows, only its sub-kinds and the bottom row
        int empty = page.kindAdapter.size() - 1;
        // The last kind in the adapter is the one without movies in the test data.
        page.kindGridView.setSelectedPosition(empty);
        until(() -> page.lastPosition == empty && page.nextGrid.getVisibility() == View.GONE);
        // Exactly two rows remain and each starts with a VodKind, so no movie row was built.
        assertEquals(2, page.newAdapter.size());
        for (int i = 0; i < page.newAdapter.size(); i++) {
            Object item = ((HomeListRow) page.newAdapter.get(i)).getAdapter().get(0);
            assertTrue(item instanceof VodKind);
        }
    }

    @Test
    public void aCancelledSlideKeepsTheShownRows() throws Exception {
        until(() -> rowCount(page) > 0);
        Object shown = page.currentGrid.getAdapter();
        int position = page.lastPosition;
        // nextGrid gets an adapter of its own, so the cancelled slide has something that must not
        // be promoted.
        page.nextGrid.setAdapter(new ItemBridgeAdapter(new ArrayObjectAdapter()));
        AnimatorSet slide = new AnimatorSet();
        slide.play(ObjectAnimator.ofFloat(page.nextGrid, "translationX", 100f, 0f));
        // The listener targets a kind two positions away. Cancelling right after start must leave
        // the shown adapter, lastPosition and a hidden nextGrid untouched.
        slide.addListener(new PageSwitchListener(page, position + 2));
        slide.start();
        slide.cancel();
        assertSame(shown, page.currentGrid.getAdapter());
        assertEquals(position, page.lastPosition);
        assertEquals(View.GONE, page.nextGrid.getVisibility());
    }

    @Test
    public void liveKindShowsChannelRowsAndALongPressRemovesAFavourite() throws Exception {
        String fav = activity.getString(R.string.sc_tv);
        Chal one = new Chal();
        one.setName("One");
        Chal two = new Chal();
        two.setName("Two");
        // The static maps are replaced with one kind of two channels and a favourites group
        // holding the second; @After restores the originals.
        LiveData.entries = new ArrayMap<>();
        LiveData.entries.put("News", new ArrayList<>(List.of(one, two)));
        LiveData.groups = new ArrayMap<>();
        LiveData.groups.put(fav, new ArrayList<>(List.of(two)));
        AppAdapter.getInstance().saveObj("FAV-LIST", new ArrayList<>(List.of("Two")));

        // Position 1 is the live kind, whose rows come from LiveData.
        page.kindGridView.setSelectedPosition(1);
        until(() -> page.lastPosition == 1 && page.newAdapter != null && page.newAdapter.size() == 2);
        assertEquals(fav, ((HomeListRow) page.newAdapter.get(0)).getHeaderItem().getName());

        ((RowAdapterUpdater) page.favoriteChalPresenter.listener).applyChal(two);
        // applyChal on the favourite opens a dialog, and the third child of its first content view
        // is the view that gets clicked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup box = (ViewGroup) dialog.findViewById(android.R.id.content);
        ((ViewGroup) box.getChildAt(0)).getChildAt(2).performClick();
        // The removal reaches both the in-memory group and the saved FAV-LIST, and the now-empty
        // favourites row leaves the adapter.
        assertTrue(LiveData.groups.get(fav).isEmpty());
        assertTrue(((List<?>) AppAdapter.getInstance().getObj("FAV-LIST")).isEmpty());
        until(() -> page.newAdapter.size() == 1);
    }

    @Test
    public void liveKindListsHistoryThenTheChannelGroupsOnly() throws Exception {
        // the channel store as live TV loads it, after two channels were watched
        LiveServer.register(StandInServer.start());
        // No favourites and two history names, so the reload builds a history list of two and an
        // empty favourites list.
        AppAdapter.getInstance().saveObj("FAV-LIST", null);
        AppAdapter.getInstance().saveObj("HIS-LIST", new ArrayList<>(List.of("CCTV-1", "CCTV-2")));
        // Runs channel loading and then the reload synchronously against the server registered
        // above.
        new ObservableCreate<>(new ChannelLoadTask(activity)).flatMap(n -> new ObservableCreate<>(new ChannelReloadTask())).blockingLast();

        page.kindGridView.setSelectedPosition(1);
        until(() -> page.lastPosition == 1 && page.newAdapter != null && page.newAdapter.size() > 1);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < page.newAdapter.size(); i++) {
            names.add(((HomeListRow) page.newAdapter.get(i)).getHeaderItem().getName());
        }
        // history once, then all channels and the server's kinds: no favourites, second history or decoders
        List<String> want = new ArrayList<>(List.of(activity.getString(R.string.hist_tv)));
        // The reload appends favourites, history and decoders as the last three kinds, so dropping
        // them leaves the all-channels kind and the server kinds.
        LiveData.kinds.subList(0, LiveData.kindCount - 3).forEach(k -> want.add(k.getName()));
        // Equal sizes plus containsAll compare the headers while ignoring their order.
        assertEquals(want.size(), names.size());
        assertTrue(names.containsAll(want));
        // The saved history is cleared so later tests start without it.
        AppAdapter.getInstance().saveObj("HIS-LIST", null);
    }

    @Test
    public void headerKindsComeFirstAndLayoutTypesFollowTheConfiguredArrays() {
        String[] headers = activity.getResources().getStringArray(R.array.home_page_ex_header_kind_ser_name_arr);
        List<VodKind> server = KindHelper.Ins().getPKinds();
        // One kind per header name from the resource array, then one per server parent kind.
        assertEquals(headers.length + server.size(), page.kindAdapter.size());
        assertEquals(headers[0], ((VodKind) page.kindAdapter.get(0)).getName());
        assertEquals(1, ((VodKind) page.kindAdapter.get(0)).getContentLayoutType());
        assertEquals(4, ((VodKind) page.kindAdapter.get(1)).getContentLayoutType());
        for (int i = 0; i < server.size(); i++) {
            VodKind kind = (VodKind) page.kindAdapter.get(headers.length + i);
            assertEquals(server.get(i).getName(), kind.getName());
            // Server kinds use layout 2 for 电影, 3 for 综艺 and 1 for every other name.
            int want = kind.getName().equals("电影") ? 2 : kind.getName().equals("综艺") ? 3 : 1;
            assertEquals(kind.getName(), want, kind.getContentLayoutType());
        }
    }
}
