package com.models.live;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import com.linklib.data.UsrInfo;
import com.linklib.utils.AppAdapter;
import com.models.live.datas.Chal;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import livedata.LiveData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LiveServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LivePageTest {

    @Before
    public void setUp() throws Exception {
        LiveServer.register(StandInServer.start());
        // behind the licence check: the token a granted activation would leave (a test's own call)
        UsrInfo.Ins().setUsrID("u1");
        UsrInfo.Ins().setUsrTOKEN("token", System.currentTimeMillis() + 3_600_000L);
        LiveData.kinds = null;
    }

    /** Runs the main looper until the condition holds, background work going on meanwhile. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void key(LivePage page, int keyCode) {
        page.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        page.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void opensLiveTvPlaysTheStoredChannelAndSwitches() throws Exception {
        LivePage page = Robolectric.buildActivity(LivePage.class).setup().get();
        until(() -> LivePage.getBinding(page).startupLayout.getVisibility() == View.GONE);
        until(() -> "CCTV-1".equals(AppAdapter.getInstance().getStr("CUR-CHAL")));
        // the store: all channels first (the hidden one left out), then the server's kinds and the extra kinds
        List<Chal> all = LiveData.showChals.get(LiveData.kinds.get(0).getName());
        assertEquals(6, all.size());
        assertEquals(7, LiveData.kindCount);
        assertEquals("CCTV-1 综合", LivePage.getBinding(page).curChalName.getText().toString());
        // up moves on key down and plays on release
        key(page, KeyEvent.KEYCODE_DPAD_UP);
        until(() -> "CCTV-2".equals(AppAdapter.getInstance().getStr("CUR-CHAL")));
        assertEquals("CCTV-1", AppAdapter.getInstance().getStr("PREV-CHAL"));
        // digits: 1 then 1 plays number 11 after 1.5 s; an unknown number changes nothing
        key(page, KeyEvent.KEYCODE_1);
        key(page, KeyEvent.KEYCODE_1);
        until(() -> "湖南卫视".equals(AppAdapter.getInstance().getStr("CUR-CHAL")));
        key(page, KeyEvent.KEYCODE_7);
        key(page, KeyEvent.KEYCODE_7);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("湖南卫视", AppAdapter.getInstance().getStr("CUR-CHAL"));
        // history: newest first in the history kind
        List<Chal> history = LiveData.showChals.get(page.getString(com.timi.tv.s703.mkcp.R.string.hist_tv));
        assertEquals("湖南卫视", history.get(0).getName());
        assertEquals("CCTV-2", history.get(1).getName());
    }
}
