package app.home;

import static home.HomeFragmentTest.page;
import static home.HomeFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;

import com.models.vod.datas.HomeListRow;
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

import home.HomeFragmentTest;
import nav.FragmentNavigator;

@RunWith(RobolectricTestRunner.class)
public class ChalDetailFragmentTest {
    private MainActivity activity;
    private ChalDetailFragment page;

    @After
    public void clearNavigator() {
        FragmentNavigator.instance = null;
    }

    @Before
    public void setUp() throws Exception {
        HomeFragmentTest.loadKinds();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = new ChalDetailFragment();
        activity.changeFragmentAnim(page);
        until(() -> page(activity) == page && page.kindAdapter.size() > 0);
    }

    private static int rowCount(ChalDetailFragment f) {
        ItemBridgeAdapter bridge = (ItemBridgeAdapter) f.currentGrid.getAdapter();
        return bridge == null ? -1 : bridge.getItemCount();
    }

    @Test
    public void kindRowsShowAndANewKindSlidesIn() throws Exception {
        // the first kind (a configured header kind) shows its rows
        until(() -> rowCount(page) > 0);
        ArrayObjectAdapter rows = page.newAdapter;
        HomeListRow first = (HomeListRow) rows.get(0);
        assertTrue(first.getAdapter().get(0) instanceof VodMovie);

        // a server kind: its rows replace the header kind's after the slide
        page.kindGridView.setSelectedPosition(2);
        until(() -> page.lastPosition == 2 && page.nextGrid.getVisibility() == View.GONE && rowCount(page) > 0);
        assertEquals(View.GONE, page.errorView.getVisibility());

        // the kind with no movies: no movie rows, only its sub-kinds and the bottom row
        int empty = page.kindAdapter.size() - 1;
        page.kindGridView.setSelectedPosition(empty);
        until(() -> page.lastPosition == empty && page.nextGrid.getVisibility() == View.GONE);
        assertEquals(2, page.newAdapter.size());
        for (int i = 0; i < page.newAdapter.size(); i++) {
            Object item = ((HomeListRow) page.newAdapter.get(i)).getAdapter().get(0);
            assertTrue(item instanceof VodKind);
        }
    }

    @Test
    public void headerKindsComeFirstAndLayoutTypesFollowTheConfiguredArrays() {
        String[] headers = activity.getResources().getStringArray(R.array.home_page_ex_header_kind_ser_name_arr);
        List<VodKind> server = KindHelper.Ins().getPKinds();
        assertEquals(headers.length + server.size(), page.kindAdapter.size());
        assertEquals(headers[0], ((VodKind) page.kindAdapter.get(0)).getName());
        assertEquals(1, ((VodKind) page.kindAdapter.get(0)).getContentLayoutType());
        assertEquals(4, ((VodKind) page.kindAdapter.get(1)).getContentLayoutType());
        for (int i = 0; i < server.size(); i++) {
            VodKind kind = (VodKind) page.kindAdapter.get(headers.length + i);
            assertEquals(server.get(i).getName(), kind.getName());
            int want = kind.getName().equals("电影") ? 2 : kind.getName().equals("综艺") ? 3 : 1;
            assertEquals(kind.getName(), want, kind.getContentLayoutType());
        }
    }
}
