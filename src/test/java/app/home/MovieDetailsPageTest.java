/*
 * Exercises MovieDetailsPage added straight into a bare FragmentActivity, and once through
 * MainActivity to test back handling. setUp starts StandInServer, registers VodDetailRoutes, sets
 * an hour-long token and sets subtitle preferences before any page opens. The helper open commits
 * the page synchronously. waitFor idles the main looper every 20 ms for up to 20 s while
 * background loads finish. The tests cover playback and seeking, episode paging, history and
 * favourite writes, the fragment result sent on leaving, the retry after a failed stream, the
 * settings panels and the order in which back closes layers.
 */
package app.home;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.example.MkcpPlayer.network.ProxyConfig;
import com.linklib.data.UsrInfo;
import com.renbevia.MainActivity;
import com.timi.tv.s703.mkcp.R;
import com.vod.db.cls.VodTagDBMgr;
import com.vod.db.datas.VodMovie;

import helpers.QueryParams;

import nav.FragmentNavigator;

import com.models.vod.views.medias.IjkVideoView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;
import standin.VodDetailRoutes;
import subtitle.SubtitlePrefs;

@RunWith(RobolectricTestRunner.class)
public class MovieDetailsPageTest {
    /**
     * Has no layout of its own; pages are placed in android.R.id.content.
     */
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        VodDetailRoutes.register();
        // Behind the activation check, as a test's own call may be: the token a grant would leave.
        UsrInfo.Ins().setUsrTOKEN("test-token", System.currentTimeMillis() + 3_600_000L);
        Context ctx = RuntimeEnvironment.getApplication();
        // Preferences file named after the package plus "_subtitles", opened with mode 0
        // (private).
        SubtitlePrefs.getInstance().prefs = ctx.getSharedPreferences(ctx.getPackageName() + "_subtitles", 0);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The singletons outlive the test: leave them as a fresh start has them.
        UsrInfo.Ins().setUsrTOKEN("", 0L);
        SubtitlePrefs.getInstance().prefs = null;
        // Removes any scheduler handler a test installed, such as the fast computation scheduler.
        RxJavaPlugins.reset();
        FragmentNavigator.instance = null;
    }

    private static VodMovie movie(int vodId) {
        VodMovie movie = new VodMovie();
        movie.setVodId(vodId);
        // Only the id and query key are set. The title "River Town" and the episodes the tests
        // expect therefore come from the page's own loading.
        movie.setQueryKey("{\"topicId\":\"test\"}");
        return movie;
    }

    private MovieDetailsPage open(int vodId) {
        MovieDetailsPage page = new MovieDetailsPage(movie(vodId));
        // commitNow attaches the page and builds its views before returning, so tests can read its
        // fields immediately.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    private void leave(MovieDetailsPage page) {
        // Removal runs the page's leaving steps. Idling then lets their posted work finish, so the
        // checks that follow see what leaving stored and sent.
        activity.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        shadowOf(getMainLooper()).idle();
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000L;
        while (!done.getAsBoolean()) {
            // Fails with the wait's name once 20 s of wall time pass, which makes a stuck load
            // show which stage it stalled in.
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out: " + what);
            shadowOf(getMainLooper()).idle();
            // The real sleep gives background threads time between looper idles.
            Thread.sleep(20);
        }
    }

    @Test
    public void opensTheSeriesAndPlaysItsFirstEpisode() throws Exception {
        MovieDetailsPage page = open(102);
        waitFor("playing", () -> page.prepared && page.playerView.isPlaying());
        // the player's request went through the local proxy (its stand-in logs each one it forwards)
        String played = "GET " + ProxyConfig.INSTANCE.makeUrl(page.playUrl.getUrl());
        assertTrue(ShadowLog.getLogsForTag("GoManager").stream().anyMatch(log -> log.msg.equals(played)));

        assertEquals("River Town", page.videoNameText.getText().toString());
        assertEquals("River Town_1", page.nameText.getText().toString());
        assertEquals(0, page.playUrl.getUrlIndex());
        assertEquals(View.VISIBLE, page.pagingGrid.getVisibility());
        // Two episode pages. The first holds 20 episodes, and the later test shows 5 on the
        // second, so this series has 25.
        assertEquals(2, page.pagingGrid.getAdapter().getItemCount());
        assertEquals(20, page.episodeAdapter.size());
        // 45 minutes is 2,700,000 ms.
        assertEquals(45 * 60_000, page.playerView.getDuration());
        assertEquals(View.GONE, page.loadingLayout.getVisibility());

        page.pauseText.performClick();
        assertFalse(page.playerView.isPlaying());
        assertEquals("Play", page.pauseText.getText().toString());
        page.pauseText.performClick();
        assertTrue(page.playerView.isPlaying());
        // A seek to the middle of the bar lands a second later.
        page.seekListener.onProgressChanged(page.seekBar, page.seekBar.getMax() / 2, true);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(45 * 30_000, page.playerView.getCurrentPosition(), 1000);

        // next advances urlIndex from 0 to 1, and the name suffix goes from _1 to _2.
        page.nextText.performClick();
        waitFor("episode 2", () -> page.prepared && page.playUrl.getUrlIndex() == 1);
        assertEquals("River Town_2", page.nameText.getText().toString());
    }

    @Test
    public void aKeyedSeekRestartsTheClockAndTheControlsHide() throws Exception {
        MovieDetailsPage page = open(101);
        waitFor("playing", () -> page.prepared && page.playerView.isPlaying());
        // The first DPAD_RIGHT goes to the page's key listener, which brings up the controls. The
        // second goes to the seek bar itself and moves it.
        page.keyListener.onKey(page.playerView, KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        shadowOf(getMainLooper()).idle();
        page.seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        String seekedTo = page.currentTimeText.getText().toString();
        // the seek lands 1 s later, the player buffers around it, and the clock goes on from there
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The later time text must sort after the text shown just after the seek.
        assertTrue(seekedTo.compareTo(page.currentTimeText.getText().toString()) < 0);
        // Seven seconds in all after the key, the controls must have hidden on their own.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, page.controlLayout.getVisibility());
    }

    @Test
    public void leavingKeepsThePositionAndReopeningResumesThere() throws Exception {
        MovieDetailsPage page = open(101);
        waitFor("playing", () -> page.prepared && page.playerView.isPlaying());
        // Ninety seconds of looper time means at least 90,000 ms of playback to store.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(90));
        leave(page);

        // The history key comes from QueryParams with null, the same form the page is expected to
        // use.
        VodMovie history = VodTagDBMgr.Ins().queryHistoryMovie(new QueryParams().historyKey(null), 101);
        assertNotNull(history);
        assertTrue(history.getPlayProgress() >= 90_000);

        MovieDetailsPage again = open(101);
        waitFor("resumed", () -> again.prepared && again.playerView.getCurrentPosition() >= 90_000);
        // On reopening, either a resume prompt is shown or the URL already carries the stored
        // progress.
        assertTrue(again.showPrompt || again.playUrl.getPlayProgress() >= 90_000);
    }

    @Test
    public void aKeptEpisodePastAShrunkListPlaysTheFirst() throws Exception {
        VodMovie kept = movie(102);
        // Episode 30 lies past the 25 this series has. The page must fall back to index 0 for the
        // movie, the URL and the presenter's playing mark.
        kept.setPlayPos(30);
        VodTagDBMgr.Ins().insertHistoryMovie(kept);
        MovieDetailsPage page = open(102);
        waitFor("playing", () -> page.prepared && page.playerView.isPlaying());
        assertEquals(0, page.movie.getPlayPos());
        assertEquals(0, page.playUrl.getUrlIndex());
        assertEquals(0, page.episodePresenter.playingIndex);
    }

    @Test
    public void favouriteToggleReachesTheStoreAndTheResult() throws Exception {
        AtomicReference<Bundle> result = new AtomicReference<>();
        // The activity owns the listener, so the result can arrive while the page is being
        // removed; it is read only after leave.
        activity.getSupportFragmentManager().setFragmentResultListener("KEY_CALLBACK_FAV_HISTORY", activity,
                (key, bundle) -> result.set(bundle));
        MovieDetailsPage page = open(101);
        waitFor("playing", () -> page.prepared);

        page.collectLayout.performClick();
        String favKey = new QueryParams().favKey(null);
        // Polls instead of checking at once, since the write may land after the click returns.
        waitFor("stored", () -> VodTagDBMgr.Ins().queryFavMovie(favKey, 101) != null);
        leave(page);

        assertNotNull(result.get());
        assertTrue(result.get().getBoolean("KEY_FAV_ADD_DEL"));
        assertTrue(result.get().getBoolean("KEY_HISTORY_ADD_DEL"));
        // One result carries both the favourite flag and the history flag, together with movie
        // 101.
        assertEquals(101, ((VodMovie) result.get().getParcelable("KEY_HISTORY_MOVIE")).getVodId());
    }

    @Test
    public void aSecondEpisodePageListsItsEpisodesAndPlaysTheChosenOne() throws Exception {
        MovieDetailsPage page = open(102);
        waitFor("playing", () -> page.prepared);
        // Selecting and focusing the second page loads its 5 episodes into episodeAdapter.
        page.pagingGrid.setSelectedPosition(1);
        shadowOf(getMainLooper()).idle();
        page.pagingGrid.getLayoutManager().findViewByPosition(1).requestFocus();
        shadowOf(getMainLooper()).idle();
        assertEquals(5, page.episodeAdapter.size());

        // Position 2 on the second page is index 20 + 2 = 22. It is stored as playPos 22 and shown
        // as _23, one-based.
        page.channelGrid.getLayoutManager().findViewByPosition(2).performClick();
        waitFor("episode 23", () -> page.prepared && page.playUrl.getUrlIndex() == 22);
        assertEquals(22, page.movie.getPlayPos());
        assertEquals("River Town_23", page.nameText.getText().toString());
    }

    /** The computation scheduler with every delay a hundred times shorter (the 20 s retry takes 200 ms). */
    static final class FastScheduler extends Scheduler {
        @Override
        public Worker createWorker() {
            Worker worker = Schedulers.io().createWorker();
            return new Worker() {
                @Override
                public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
                    // Integer milliseconds divided by 100: 20,000 ms becomes 200 ms, and any delay
                    // under 100 ms becomes 0.
                    return worker.schedule(run, unit.toMillis(delay) / 100, TimeUnit.MILLISECONDS);
                }

                @Override
                public void dispose() {
                    worker.dispose();
                }

                @Override
                public boolean isDisposed() {
                    return worker.isDisposed();
                }
            };
        }
    }

    @Test
    public void aMissingStreamIsRetriedAfterTwentySeconds() throws Exception {
        // Installed before the page opens so that its computation-scheduled timers are created on
        // FastScheduler. The finally block undoes it even when an assertion fails.
        RxJavaPlugins.setComputationSchedulerHandler(s -> new FastScheduler());
        try {
            MovieDetailsPage page = open(103);
            waitFor("failed", () -> page.playerView.currentState == IjkVideoView.STATE_ERROR);
            long failedAt = System.nanoTime();
            // A replay is recognised by a new player object, so the failed one is kept for
            // comparison.
            IMediaPlayer failed = page.playerView.mediaPlayer;
            assertFalse(page.prepared);
            assertEquals(View.VISIBLE, page.loadingLayout.getVisibility());
            // The retry is still pending: its subscription has not been disposed.
            assertFalse(page.playUrlDisposable.isDisposed());

            waitFor("replayed", () -> page.playerView.mediaPlayer != failed);
            // Requires at least 150 ms, a margin under the 200 ms the retry takes once scaled.
            assertTrue(System.nanoTime() - failedAt >= TimeUnit.MILLISECONDS.toNanos(150));
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void theMenuOpensTheSettingsWhosePanelsApplyTheirChoice() throws Exception {
        MovieDetailsPage page = open(101);
        waitFor("options", () -> page.prepared && page.speedBridge.getItemCount() == 6);
        waitFor("subtitle", () -> page.subtitleView.getVisibility() == View.VISIBLE);
        // Subtitle track 3 is already chosen before the menu is touched.
        assertEquals(3, page.subtitleIndex);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor("cue", () -> "The road starts here.".contentEquals(page.subtitleView.getText()));

        page.keyListener.onKey(page.playerView, KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.settingLayout.getVisibility());
        page.speedLayout.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, page.optionLayout.getVisibility());
        assertEquals("Settings > Speed", page.optionNameText.getText().toString());
        page.speedGrid.getLayoutManager().findViewByPosition(4).performClick();
        long before = page.playerView.getCurrentPosition();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds of looper time giving 15,000 ms of progress, within 200 ms, means the speed
        // at position 4 plays 1.5 times faster.
        assertEquals(15_000, page.playerView.getCurrentPosition() - before, 200);

        // Changing the decoder replays with a new player. Position 0 in the decode grid is
        // hardware decoding.
        IMediaPlayer software = page.playerView.mediaPlayer;
        page.decodeLayout.performClick();
        shadowOf(getMainLooper()).idle();
        page.decodeGrid.getLayoutManager().findViewByPosition(0).performClick();
        assertTrue(page.settings.isHardwareDecode());
        waitFor("replayed", () -> page.prepared && page.playerView.mediaPlayer != software);
    }

    @Test
    public void openedThroughMainActivityBackClosesTheTopLayerFirst() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // Goes through MainActivity so that back presses reach the page by the activity's own
        // route.
        main.changeFragmentAnim(new MovieDetailsPage(movie(102)));
        shadowOf(getMainLooper()).idle();
        MovieDetailsPage page = (MovieDetailsPage) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        waitFor("playing", () -> page.prepared);
        KeyEvent right = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        page.keyListener.onKey(page.playerView, KeyEvent.KEYCODE_DPAD_RIGHT, right);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.controlLayout.getVisibility());

        // The first back hides only infoLayout and leaves the controls up. The next back hides the
        // controls.
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, page.infoLayout.getVisibility());
        assertEquals(View.VISIBLE, page.controlLayout.getVisibility());
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, page.controlLayout.getVisibility());

        page.keyListener.onKey(page.playerView, KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        shadowOf(getMainLooper()).idle();
        page.speedLayout.performClick();
        // Back from the speed grid returns to the option list and resets the title to "Settings".
        // A further back closes the settings panel.
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, page.speedGrid.getVisibility());
        assertEquals(View.VISIBLE, page.optionLayout.getVisibility());
        assertEquals("Settings", page.optionNameText.getText().toString());
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, page.settingLayout.getVisibility());

        // With no layers left, back finally leaves the details page.
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof MovieDetailsPage);
    }
}
