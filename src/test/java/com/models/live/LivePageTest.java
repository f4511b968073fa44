package com.models.live;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import adapters.FoldEpgAdapter;

import com.linklib.data.UsrInfo;
import com.linklib.utils.AppAdapter;
import com.models.live.datas.Chal;
import com.models.live.datas.EpgObj;
import com.models.live.datas.SamedayEpgBean;
import com.models.vod.views.medias.IjkVideoView;
import com.renbevia.MainActivity;
import com.timi.tv.s703.mkcp.R;

import epg.EpgManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.AppUtils;

import livedata.LiveData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.LiveServer;
import standin.StandInServer;

import tv.danmaku.ijk.media.player.IMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class LivePageTest {

    @Before
    public void setUp() throws Exception {
        LiveServer.register(StandInServer.start());
        // behind the licence check: the token a granted activation would leave (a test's own call)
        UsrInfo.Ins().setUsrID("u1");
        // The expiry is now plus 3,600,000 ms, one hour, which is far longer than any test runs.
        UsrInfo.Ins().setUsrTOKEN("token", System.currentTimeMillis() + 3_600_000L);
        // kinds is a static field and outlives a test in the same JVM, so it is nulled to make the
        // page load the kinds again.
        LiveData.kinds = null;
        // Clears the saved favourite, history and hidden-channel lists, so a test's history and
        // favourite assertions see only its own actions.
        for (String key : new String[]{"FAV-LIST", "HIS-LIST", "SHOW-HIDE-CHANNELS"}) {
            AppAdapter.getInstance().saveObj(key, null);
        }
        // Clears the current and previous kind and channel, so the channel the page starts on,
        // which opened() waits for as CCTV-1, does not depend on an earlier test.
        for (String key : new String[]{"CUR-KIND", "CUR-CHAL", "PREV-KIND", "PREV-CHAL"}) {
            AppAdapter.getInstance().saveStr(key, null);
        }
    }

    @After
    public void tearDown() {
        // The navigator is a static singleton; nulling it lets the next test's getInstance build a
        // new one.
        nav.FragmentNavigator.instance = null;
    }

    /** Runs the main looper until the condition holds, background work going on meanwhile. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // There are at most 400 rounds. Each sleeps 20 ms of real time so background threads can
        // progress, then advances the looper clock by 100 ms so posted tasks and timers run. That
        // allows about 8 s of real time and 40 s of looper time.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Asserting here, rather than returning quietly, makes a condition that never came true
        // fail at the wait that timed out.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Some behaviour here splits across the two events (a channel move on down, the play on
     * release), so both are always sent, down first.
     */
    private static void key(LivePage page, int keyCode) {
        page.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        page.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Whether the local proxy (its stand-in logs each request it forwards) was asked for a URL with this path. */
    private static boolean proxied(String path) {
        // contains rather than equals, because the logged line carries the full URL, with host,
        // port and query around the path.
        return ShadowLog.getLogsForTag("GoManager").stream().anyMatch(log -> log.msg.startsWith("GET ") && log.msg.contains(path));
    }

    /** Opens live TV as the app does: MainActivity's receiver starts LivePage for action.op.live. */
    private static LivePage open() throws InterruptedException {
        return opened().get();
    }

    private static ActivityController<LivePage> opened() throws InterruptedException {
        // setup() takes MainActivity through create, start and resume before the live start is
        // sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppUtils.startLive(main);
        // Runs whatever startLive posted, so the start request is recorded before it is read back.
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LivePage.class.getName(), started.getComponent().getClassName());
        // The page is built from the very intent MainActivity started, so its extras and component
        // come through unchanged.
        ActivityController<LivePage> controller = Robolectric.buildActivity(LivePage.class, started).setup();
        LivePage page = controller.get();
        // A gone startup layout marks the first load as done; the saved channel then shows that
        // the first play was chosen.
        until(() -> LivePage.getBinding(page).startupLayout.getVisibility() == View.GONE);
        until(() -> "CCTV-1".equals(AppAdapter.getInstance().getStr("CUR-CHAL")));
        // a token refresh arriving during the first load may load the lists once more: let it end
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The controller is returned, not the page, so a test can drive the page's lifecycle
        // itself.
        return controller;
    }

    @Test
    public void opensLiveTvPlaysTheStoredChannelAndSwitches() throws Exception {
        LivePage page = open();
        // the store: all channels first (the hidden one left out), then the server's kinds and the extra kinds
        List<Chal> all = LiveData.showChals.get(LiveData.kinds.get(0).getName());
        assertEquals(6, all.size());
        // kindCount also counts the history and favourite kinds that are read by their string
        // resources further down.
        assertEquals(7, LiveData.kindCount);
        assertEquals("CCTV-1 综合", LivePage.getBinding(page).curChalName.getText().toString());
        // The first play of CCTV-1 asked the local proxy for its stream path.
        assertTrue(proxied("/live/cctv1/index.m3u8"));
        // up moves on key down and plays on release
        key(page, KeyEvent.KEYCODE_DPAD_UP);
        until(() -> "CCTV-2".equals(AppAdapter.getInstance().getStr("CUR-CHAL")));
        // Switching also saves the channel that was left as PREV-CHAL.
        assertEquals("CCTV-1", AppAdapter.getInstance().getStr("PREV-CHAL"));
        // digits: 1 then 1 plays number 11 after 1.5 s; an unknown number changes nothing
        key(page, KeyEvent.KEYCODE_1);
        key(page, KeyEvent.KEYCODE_1);
        until(() -> "湖南卫视".equals(AppAdapter.getInstance().getStr("CUR-CHAL")));
        key(page, KeyEvent.KEYCODE_7);
        key(page, KeyEvent.KEYCODE_7);
        // Three seconds is twice the entry delay, so the lookup of 77 has surely run; the saved
        // channel is still 湖南卫视, so nothing switched.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("湖南卫视", AppAdapter.getInstance().getStr("CUR-CHAL"));
        // history: newest first in the history kind
        List<Chal> history = LiveData.showChals.get(page.getString(com.timi.tv.s703.mkcp.R.string.hist_tv));
        assertEquals("湖南卫视", history.get(0).getName());
        assertEquals("CCTV-2", history.get(1).getName());
        // the list (OK), and a channel's long press makes it a favourite
        key(page, KeyEvent.KEYCODE_DPAD_CENTER);
        // OK opens the list; its channel adapter fills after the open, hence the wait.
        until(() -> LivePage.getListLayoutBinding(page).chalList.getAdapter().getItemCount() > 0);
        // A long press on row 0 of the channel list, the first channel in the list that is shown.
        LivePage.onChalLongClick(page, LivePage.getListLayoutBinding(page).chalList, 0);
        // the toggle changes the lists the page shows on the UI thread, before the press returns
        List<Chal> favs = LiveData.showChals.get(page.getString(R.string.sc_tv));
        assertEquals(1, favs.size());
        // FAV-LIST is saved as a list of channel names, here a single one.
        assertEquals(List.of(favs.get(0).getName()), AppAdapter.getInstance().getObj("FAV-LIST"));
        // The favourite flag is set on the Chal object itself, not only in the saved list.
        assertTrue(favs.get(0).getIsFav());
    }

    @Test
    public void playsYesterdaysProgrammeSeeksAndReturnsToLive() throws Exception {
        LivePage page = open();
        // The guide task is run only once the catch-up data for cctv1 exists in EpgManager.
        until(() -> EpgManager.getInstance().getPlayBackData("cctv1") != null);
        // Today's date in the year.month.day pattern is what EpgLoadTask is handed here.
        String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
        // The task runs on its own thread and is joined, so everything it posts to LivePage's
        // static mHandler is queued before the guide is read.
        Thread load = new Thread(new LiveData.EpgLoadTask(page, "cctv1", today, LivePage.mHandler));
        load.start();
        load.join();
        FoldEpgAdapter guide = LivePage.getFoldEpgAdapter(page);
        // Seven day groups are expected. The group at index 1 is the one the test treats as
        // yesterday.
        until(() -> guide.getItemCount() == 7);
        SamedayEpgBean yesterday = guide.getItem(1);
        // Unfolding the day makes its programmes into rows. The view argument is null because no
        // row view is involved.
        guide.toggleFold(yesterday, null);
        EpgObj programme = (EpgObj) yesterday.getEpgList().get(1);
        assertEquals("朝闻天下", programme.getTitle());
        // In this test a programme's position is its index in the day's list plus 1, so 朝闻天下 at
        // index 1 is position 2.
        LivePage.onEpgKey(page, 2, KeyEvent.KEYCODE_DPAD_CENTER);
        // The page has left live, the bar has a position, and the total reads five hours.
        until(() -> !page.isLive && LivePage.getBinding(page).progressBar.getProgress() >= 0
                && LivePage.getBinding(page).totalTimeText.getText().toString().equals("/05:00:00"));
        assertTrue(LivePage.getBinding(page).playbackTitle.getText().toString().contains("朝闻天下"));
        // Catch-up is fetched through the proxy with a start parameter.
        assertTrue(proxied("/api/live/replay/cctv1.m3u8?start="));
        // the play/pause button names what OK will do, from the start
        assertEquals(page.getString(R.string.pause), LivePage.getBinding(page).playPauseBtn.getText().toString());
        // OK pauses, so the button now offers play; the next OK resumes.
        key(page, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(page.getString(R.string.play), LivePage.getBinding(page).playPauseBtn.getText().toString());
        key(page, KeyEvent.KEYCODE_DPAD_CENTER);
        String before = LivePage.getBinding(page).curTimeText.getText().toString();
        // Two RIGHT presses land near 20 s. The HH:mm:ss strings are fixed width, so comparing
        // them as strings orders them by time.
        key(page, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(page, KeyEvent.KEYCODE_DPAD_RIGHT);
        String after = LivePage.getBinding(page).curTimeText.getText().toString();
        assertTrue(before + " -> " + after, after.compareTo("00:00:19") > 0 && after.compareTo("00:00:25") < 0);
        // Two BACKs leave catch-up, and until confirms the page is live again.
        key(page, KeyEvent.KEYCODE_BACK);
        key(page, KeyEvent.KEYCODE_BACK);
        until(() -> page.isLive);
        // a programme the server has no recording of: the page says so and goes back to live
        LivePage.onEpgKey(page, Arrays.asList("夜间节目", "朝闻天下", "新闻30分").indexOf("新闻30分") + 1, KeyEvent.KEYCODE_DPAD_CENTER);
        until(() -> page.getString(R.string.live_netbad).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the player view is hidden as the page returns to live.
        assertEquals(View.GONE, LivePage.getBinding(page).playerView.getVisibility());
    }

    @Test
    public void aNewerPageKeepsTheHandlerAndPlaysAChannelOfNoLoadedKind() throws Exception {
        // The first page is opened normally and its controller kept, so it can be destroyed after
        // the second page starts.
        ActivityController<LivePage> first = opened();
        // The category matches no loaded kind, and the URL is borrowed from row 1 of the
        // all-channels list, so only the extra can tell the page what to play.
        Chal chal = new Chal();
        chal.setName("CCTV-2");
        chal.setCategory("no such kind");
        chal.setUrl(LiveData.showChals.get(LiveData.kinds.get(0).getName()).get(1).getUrl());
        Intent intent = new Intent(first.get(), LivePage.class).putExtra("selected_channel", chal);
        LivePage second = Robolectric.buildActivity(LivePage.class, intent).setup().get();
        // the older page goes after the newer one has started, as the system destroys it
        first.pause().stop().destroy();
        until(() -> "CCTV-2".equals(AppAdapter.getInstance().getStr("CUR-CHAL")));
        // The new page shows its bottom bar for the channel it was handed.
        assertEquals(View.VISIBLE, LivePage.getBinding(second).bottomInfoLayout.getVisibility());
        // until compares currentState against STATE_PLAYING, so the wait ends only once the second
        // page's video is actually playing.
        until(() -> LivePage.getBinding(second).videoView.currentState == IjkVideoView.STATE_PLAYING);
        // the newer page's handler still plays the next channel
        key(second, KeyEvent.KEYCODE_DPAD_DOWN);
        until(() -> !"CCTV-2".equals(AppAdapter.getInstance().getStr("CUR-CHAL")));
    }

    @Test
    public void aRecallToAnotherKindHighlightsThatKindInTheList() throws Exception {
        LivePage page = open();
        // from CCTV-1 in all channels to 湖南卫视 in 卫视 through the list, then the recall key back
        key(page, KeyEvent.KEYCODE_DPAD_CENTER);
        LivePage.onKindSelected(page, 2);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // RIGHT on the kind list moves into the channel list, where row 0 is clicked.
        LivePage.onKindListKey(page, 2, KeyEvent.KEYCODE_DPAD_RIGHT);
        LivePage.onChalClick(page, 0);
        until(() -> "湖南卫视".equals(AppAdapter.getInstance().getStr("CUR-CHAL")));
        // Key code 133 is sent as it stands, as the recall key.
        key(page, 133);
        until(() -> "CCTV-1".equals(AppAdapter.getInstance().getStr("CUR-CHAL")));
        // The list is opened again after the recall, and the selection of the kind rows is
        // checked.
        key(page, KeyEvent.KEYCODE_DPAD_CENTER);
        shadowOf(getMainLooper()).idle();
        RecyclerView kinds = LivePage.getListLayoutBinding(page).kindList;
        // Kind 0, the all-channels kind of CCTV-1, is selected, and kind 2 is not.
        assertTrue(kinds.findViewHolderForAdapterPosition(0).itemView.isSelected());
        assertFalse(kinds.findViewHolderForAdapterPosition(2).itemView.isSelected());
    }

    @Test
    public void bottomBarShowsAChannelWithNoGuideAndStaysAfterTheLastSwitch() throws Exception {
        LivePage page = open();
        View bar = LivePage.getBinding(page).bottomInfoLayout;
        IjkVideoView video = LivePage.getBinding(page).videoView;
        // The player object is kept so that a switch can be detected as a new player instance.
        IMediaPlayer first = video.mediaPlayer;
        // 12 is 浙江卫视, a channel with no guide id
        key(page, KeyEvent.KEYCODE_1);
        key(page, KeyEvent.KEYCODE_2);
        // The switch counts as done only when a different player exists and it is playing.
        until(() -> video.mediaPlayer != first && video.currentState == IjkVideoView.STATE_PLAYING);
        assertEquals("浙江卫视", LivePage.getBinding(page).curChalName.getText().toString());
        // With no guide id the current-programme line shows the no-information text.
        assertEquals(page.getString(R.string.live_no_information), LivePage.getBinding(page).curEpgText.getText().toString());
        // a second switch 5 s after the first play: the first play's hide no longer cuts the bar short
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        IMediaPlayer second = video.mediaPlayer;
        // DOWN from 12 goes to 湖南卫视, the channel numbered 11 in the first test.
        key(page, KeyEvent.KEYCODE_DPAD_DOWN);
        until(() -> video.mediaPlayer != second && video.currentState == IjkVideoView.STATE_PLAYING);
        // This is 11 s after the first play and 6 s after the second. A bar still showing means
        // only the second play's hide is counted.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("湖南卫视", LivePage.getBinding(page).curChalName.getText().toString());
        // The bar does hide in the end.
        until(() -> bar.getVisibility() == View.GONE);
    }

    @Test
    public void bottomBarShowsTheProgrammeOnAirAndTheNextOne() throws Exception {
        LivePage page = open();
        until(() -> EpgManager.getInstance().hasGuide("cctv1"));
        // The guide timestamps are in seconds, so the current time is divided by 1000.
        long now = System.currentTimeMillis() / 1000L;
        // The programmes ended an hour ago, are on air until 600 s ahead, and come next after
        // that. Only the middle one spans now.
        EpgManager.getInstance().saveGuide("cctv1", Arrays.asList(new EpgObj(null, "cctv1", "ended", now - 7200, now - 3600),
                new EpgObj(null, "cctv1", "on air", now - 3600, now + 600), new EpgObj(null, "cctv1", "next", now + 600, now + 4000)));
        // showBottomInfo reads the guide again, so each saveGuide is followed by a call.
        page.showBottomInfo();
        assertEquals("on air", LivePage.getBinding(page).curEpgText.getText().toString());
        assertEquals("next", LivePage.getBinding(page).nextEpgText.getText().toString());
        // A lone programme on air has nothing after it, so the next line falls back to the
        // no-information text.
        EpgManager.getInstance().saveGuide("cctv1", Arrays.asList(new EpgObj(null, "cctv1", "last", now - 60, now + 60)));
        page.showBottomInfo();
        assertEquals("last", LivePage.getBinding(page).curEpgText.getText().toString());
        assertEquals(page.getString(R.string.live_no_information), LivePage.getBinding(page).nextEpgText.getText().toString());
    }
}
