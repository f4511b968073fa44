/*
 * Builds each presenter's views in a bare Activity and checks what binding shows:
 * MoviePresenter2's card text, poster request, shadow, rounded outline, focus zoom and key
 * handling; MovieInfoPresenter's description and episode views on rebind; ScreenPresenter's kind
 * name; and PagingPresenter's selected-page mark. The first test wires MoviePresenter2, its
 * SelectionCallback bridge, a ShadowOverlayHelper and FocusHighlightHelper, setting up the helper
 * and wrapper before the adapter is set on the grid. MGlideModule.httpClient is static, and
 * tearDown resets it so the failing interceptor does not reach other tests.
 */
package app.ui.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.leanback.system.Settings;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ItemBridgeAdapterShadowOverlayWrapper;
import androidx.leanback.widget.ShadowOverlayHelper;
import androidx.leanback.widget.VerticalGridView;

import com.linklib.listeners.OnAdapterItemListener;
import com.linklib.utils.HostUtil;
import com.views.MGlideModule;
import com.vod.db.datas.VodKind;
import com.vod.db.datas.VodMovie;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoviePresenter2Test {
    @After
    public void tearDown() {
        MGlideModule.httpClient = null;
    }

    /** The movies grid as MoviesFragment sets it up: card text, poster fetch, zoom and shadow. */
    @Test
    public void bindsMovieIntoZoomedShadowedCard() throws Exception {
        BlockingQueue<String> fetched = new LinkedBlockingQueue<>();
        // Every request is recorded and then failed with an IOException, so nothing goes to the
        // network while the poster URL can still be checked.
        MGlideModule.httpClient = new OkHttpClient.Builder().addInterceptor(chain -> {
            fetched.add(chain.request().url().toString());
            throw new IOException("no image host in the test");
        }).build();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MoviePresenter2 presenter = new MoviePresenter2(activity);
        ArrayObjectAdapter movies = new ArrayObjectAdapter(presenter);
        // The bridge is the adapter the grid is given, and it reads its items from movies.
        MoviePresenter2.SelectionCallback bridge = new MoviePresenter2.SelectionCallback(presenter);
        bridge.setAdapter(movies);
        presenter.addListener(new OnAdapterItemListener() {
            public void onItemSelected(View view, int position) { }
            public void onItemClick(View view, int position) { }
            public void onItemLongClick(View view, int position) { }
            public void onItemKeyCode(View view, int keyCode, KeyEvent event, int position) {
                // LEFT is marked as handled only in the first column; with 5 columns that is
                // positions 0, 5, 10 and so on, and the one card here is position 0.
                presenter.keyHandled = keyCode == KeyEvent.KEYCODE_DPAD_LEFT && position % 5 == 0;
            }
        });
        VerticalGridView grid = new VerticalGridView(activity);
        grid.setNumColumns(5);
        // The helper's options follow the presenter's own flags, and z-order shadows are chosen
        // unless Settings prefers static ones.
        ShadowOverlayHelper helper = new ShadowOverlayHelper.Builder()
                .needsOverlay(presenter.useFocusDimmer)
                .needsRoundedCorner(presenter.roundedCornersEnabled)
                .needsShadow(presenter.shadowEnabled)
                .preferZOrder(!Settings.getInstance(activity).preferStaticShadows())
                .keepForegroundDrawable(false)
                .options(ShadowOverlayHelper.Options.DEFAULT)
                .build(activity);
        presenter.shadowOverlayHelper = helper;
        // A wrapper is made only when the helper needs one; otherwise shadowOverlayWrapper keeps
        // its current value, which is still passed to the bridge.
        if (helper.needsWrapper()) {
            presenter.shadowOverlayWrapper = new ItemBridgeAdapterShadowOverlayWrapper(helper);
        }
        bridge.setWrapper(presenter.shadowOverlayWrapper);
        helper.prepareParentForShadow(grid);
        // Focus zoom uses the presenter's own zoom factor and is set up before the adapter is
        // attached.
        FocusHighlightHelper.setupBrowseItemFocusHighlight(bridge, presenter.focusZoomFactor, presenter.useFocusDimmer);
        grid.setAdapter(bridge);
        activity.setContentView(grid);

        VodMovie movie = new VodMovie();
        movie.setTitle("Harbour Lights");
        movie.setImg("/img/harbour.jpg");
        movies.add(movie);
        // Idling lets the grid lay out and bind the new card.
        shadowOf(Looper.getMainLooper()).idle();

        View card = grid.getChildAt(0);
        // The title view is child 1 of the card's child 3.
        TextView title = (TextView) ((ViewGroup) ((ViewGroup) card).getChildAt(3)).getChildAt(1);
        assertEquals("Harbour Lights", title.getText().toString());
        // The poster request joins the current VOD host with the movie's relative image path; poll
        // waits up to 10 s for it to arrive.
        assertEquals(HostUtil.Ins().getCurVodHost() + "/img/harbour.jpg", fetched.poll(10, TimeUnit.SECONDS));
        // The shadow tag and the outline clipping show that the shadow and rounded corners were
        // applied.
        assertNotNull(card.getTag(com.timi.tv.s703.mkcp.R.id.lb_shadow_impl));
        assertTrue(card.getClipToOutline());
        card.requestFocus();
        // The zoom animates, so 500 ms of looper time lets it settle before the scale is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(card.getScaleX() > 1.1f);
        // a key the page's listener handles is consumed, any other goes on to focus navigation
        assertTrue(card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
        assertFalse(card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
    }

    /** A recycled recommendation card drops the previous movie's description. */
    @Test
    public void reboundInfoCardHidesEmptyDescription() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MovieInfoPresenter presenter = new MovieInfoPresenter(activity);
        MovieInfoPresenter.MovieInfoViewHolder holder = (MovieInfoPresenter.MovieInfoViewHolder)
                presenter.onCreateViewHolder(new FrameLayout(activity));
        VodMovie described = new VodMovie();
        described.setExDesc("Director's cut");
        // A movie with a description shows exDesc.
        presenter.onBindViewHolder(holder, described);
        assertEquals(View.VISIBLE, holder.exDesc.getVisibility());
        VodMovie series = new VodMovie();
        series.setVideoTotal(10);
        series.setVideoNum(4);
        // Rebinding the same holder with a movie that has no exDesc must hide it instead of
        // keeping the earlier text, and with a total of 10 and a number of 4 the episode view is
        // shown.
        presenter.onBindViewHolder(holder, series);
        assertEquals(View.GONE, holder.exDesc.getVisibility());
        assertEquals(View.VISIBLE, holder.episode.getVisibility());
    }

    /** A filter entry shows its kind's name, not the layout's placeholder. */
    @Test
    public void screenEntryShowsItsKindsName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenPresenter presenter = new ScreenPresenter(activity);
        ScreenPresenter.ScreenItemHolder holder = (ScreenPresenter.ScreenItemHolder)
                presenter.onCreateViewHolder(new FrameLayout(activity));
        VodKind kind = new VodKind();
        kind.setName("Action");
        presenter.onBindViewHolder(holder, kind);
        assertEquals("Action", holder.nameView.getText().toString());
    }

    /** The episode pages as the details page lists them: the selected one shows its mark. */
    @Test
    public void selectedPageShowsItsMark() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PagingPresenter presenter = new PagingPresenter(activity);
        // selectedPosition is set before binding, so index 1, the 21-40 page, is bound as the
        // selected one.
        presenter.selectedPosition = 1;
        ArrayObjectAdapter pages = new ArrayObjectAdapter(presenter);
        pages.addAll(0, List.of("1-20", "21-40", "41-45"));
        HorizontalGridView grid = new HorizontalGridView(activity);
        grid.setAdapter(new ItemBridgeAdapter(pages));
        activity.setContentView(grid);
        // Idling lays out the horizontal grid and binds all three pages.
        shadowOf(Looper.getMainLooper()).idle();

        for (int i = 0; i < 3; i++) {
            View mark = grid.getChildAt(i).findViewById(com.timi.tv.s703.mkcp.R.id.playing_indicator);
            // Only index 1 shows the mark; the others are GONE rather than merely invisible.
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, mark.getVisibility());
        }
        // drawn as wide as the page's label
        assertTrue(grid.getChildAt(1).findViewById(com.timi.tv.s703.mkcp.R.id.playing_indicator).getWidth() > 0);
    }
}
