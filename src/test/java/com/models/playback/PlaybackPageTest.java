package com.models.playback;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.linklib.data.UsrInfo;
import com.models.live.views.TimeShiftView;
import com.renbevia.MainActivity;
import com.timi.tv.s703.mkcp.R;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import app.util.AppUtils;
import epg.EpgManager;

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

@RunWith(RobolectricTestRunner.class)
public class PlaybackPageTest {

    @Before
    public void setUp() throws Exception {
        LiveServer.register(StandInServer.start());
        // behind the licence check: the token a granted activation would leave (a test's own call)
        UsrInfo.Ins().setUsrID("u1");
        // The expiry is one hour ahead, which covers the whole test.
        UsrInfo.Ins().setUsrTOKEN("token", System.currentTimeMillis() + 3_600_000L);
        // The static kinds would otherwise carry over from an earlier test in the same JVM.
        LiveData.kinds = null;
    }

    @After
    public void tearDown() {
        nav.FragmentNavigator.instance = null;
    }

    /**
     * This is the same wait as in LivePageTest: up to 400 rounds of 20 ms real time and 100 ms
     * looper time, then an assert.
     */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void click(ListView list, int position) throws InterruptedException {
        // The lists fill asynchronously, so the click waits until the adapter has a row at the
        // position. The view is null, and the id passed is the position.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.performItemClick(null, position, position);
    }

    /** Starts the page as the app does: MainActivity's receiver opens PlaybackPage for action.op.playback. */
    private static ActivityController<PlaybackPage> open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what startReplay posted, then reads back the start request and checks that it
        // targets PlaybackPage.
        AppUtils.startReplay(main);
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PlaybackPage.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PlaybackPage.class, started).setup();
    }

    @Test
    public void playsAProgrammeSeeksOnTheBarAndResumes() throws Exception {
        ActivityController<PlaybackPage> controller = open();
        PlaybackPage page = controller.get();
        // Channel 0, day 1, programme 1, in that order.
        click(page.findViewById(R.id.playback_chals), 0);
        click(page.findViewById(R.id.playback_days), 1);
        click(page.findViewById(R.id.playback_epgs), 1);
        SimpleExoPlayer player = PlaybackPage.getPlayer(page);
        until(() -> player.getPlaybackState() == Player.STATE_READY);
        // the player's request went through the local proxy (its stand-in logs each one it forwards)
        assertTrue(ShadowLog.getLogsForTag("GoManager").stream()
                .anyMatch(log -> log.msg.startsWith("GET http://127.0.0.1:") && log.msg.contains("/api/live/replay/cctv1.m3u8?start=")));
        // Five hours is 5 × 3600 × 1000 = 18,000,000 ms.
        assertEquals(5 * 3600 * 1000L, player.getDuration());
        assertEquals(View.VISIBLE, PlaybackPage.getControlView(page).getVisibility());
        // the bar: RIGHT moves it 10 s, its release seeks the player there
        TimeShiftView bar = page.findViewById(R.id.playback_bar);
        // From 60 s, the RIGHT down moves the bar to 70,000 ms, and the up seeks the player there,
        // so its position is within the next second.
        bar.setCurPosition(60_000);
        bar.onKey(bar, KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        bar.onKey(bar, KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(70_000F, bar.getProgMs(), 0F);
        assertTrue(player.getCurrentPosition() >= 70_000L && player.getCurrentPosition() < 71_000L);
        // Integer.MAX_VALUE is clamped to the duration, 18,000,000 ms.
        bar.setCurPosition(Integer.MAX_VALUE);
        assertEquals(5 * 3600 * 1000F, bar.getProgMs(), 0F);
        // away and back: the programme resumes at the saved offset
        controller.pause().stop();
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        long saved = PlaybackPage.getResumeOffset(page);
        assertTrue(saved >= 70_000L);
        // On the way back the page plays again from no earlier than the saved offset.
        controller.restart().start().resume();
        until(() -> player.getPlaybackState() == Player.STATE_READY);
        assertTrue(player.getCurrentPosition() >= saved);
        // a programme the server has no recording of (12:00 is "norec"): the page says so
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(page.findViewById(R.id.playback_epgs), 2);
        until(() -> page.getString(R.string.playback_no_stream).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the lists are shown again.
        assertEquals(View.VISIBLE, page.findViewById(R.id.playback_lists).getVisibility());
    }

    @Test
    public void aStartedProgrammeGivesTheBarTheKeys() throws Exception {
        PlaybackPage page = open().get();
        click(page.findViewById(R.id.playback_chals), 0);
        click(page.findViewById(R.id.playback_days), 1);
        click(page.findViewById(R.id.playback_epgs), 1);
        TimeShiftView bar = page.findViewById(R.id.playback_bar);
        // once it plays, the control box hands the focus on to the bar, the view that takes LEFT/RIGHT
        until(bar::isFocused);
        float before = bar.getProgMs();
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Within 1000 ms of the earlier position plus 10 s.
        assertEquals(before + 10_000F, bar.getProgMs(), 1000F);
    }

    @Test
    public void aProgrammeWithoutAnAddressGoesBackToTheLists() throws Exception {
        PlaybackPage page = open().get();
        click(page.findViewById(R.id.playback_chals), 0);
        click(page.findViewById(R.id.playback_days), 1);
        // the server gives the channel's catch-up an empty address
        EpgManager.getInstance().getPlayBackData("cctv1").setUrl("");
        click(page.findViewById(R.id.playback_epgs), 1);
        until(() -> page.getString(R.string.playback_no_stream).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.playback_lists).getVisibility());
        // The loading view is hidden again after the failure.
        assertEquals(View.GONE, PlaybackPage.getLoadingView(page).getVisibility());
    }

    @Test
    public void aProgrammeStillToComeIsAskedOfTheServer() throws Exception {
        // the local time is 03:xx, so today's 07:00 programme is still to come
        TimeZone zone = TimeZone.getDefault();
        // The shift that puts the local hour at 3. At 10:xx UTC floorMod(3 - 10, 24) is 17, above
        // 14, so the shift is -7. At 01:xx UTC it is +2. The result always lies between -9 and
        // +14.
        int offset = Math.floorMod(3 - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24);
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 14 ? offset - 24 : offset)));
        try {
            PlaybackPage page = open().get();
            click(page.findViewById(R.id.playback_chals), 0);
            // Day 0, then programme 1 of that day.
            click(page.findViewById(R.id.playback_days), 0);
            click(page.findViewById(R.id.playback_epgs), 1);
            // the server has no recording of it yet: the player's error says so
            until(() -> page.getString(R.string.playback_no_stream).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored in finally so that later tests in the JVM run in the real zone even when
            // this one fails.
            TimeZone.setDefault(zone);
        }
    }
}
