/*
 * Drives voice commands through MainActivity's VoiceHelper: a key press starts listening, a
 * ShadowSpeechRecognizer delivers the spoken text, and the test checks where the app went, whether
 * a VoiceResultFragment with filter buttons, a details page, or LivePage. The routes from
 * VodListRoutes and VodDetailRoutes are registered before each test. Each test builds its own
 * activity after deciding whether a recogniser service is installed. tearDown resets
 * FragmentNavigator.instance and the UsrInfo token that the second test sets, so no test inherits
 * another's state; until and page come from SearchFragmentTest.
 */
package app.tv.control;

import static app.home.SearchFragmentTest.page;
import static app.home.SearchFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.widget.TextView;

import com.linklib.data.UsrInfo;
import com.models.live.LivePage;
import com.renbevia.MainActivity;
import com.vod.db.datas.VodMovie;

import app.home.MovieDetailsPage;
import app.home.VoiceResultFragment;
import nav.FragmentNavigator;
import voice.VoiceHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import standin.VodDetailRoutes;
import standin.VodListRoutes;

@RunWith(RobolectricTestRunner.class)
public class VoiceCommandTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        VodListRoutes.register();
        VodDetailRoutes.register();
    }

    @After
    public void tearDown() {
        FragmentNavigator.instance = null;
        // An empty token with expiry 0 undoes the token the live-TV test sets.
        UsrInfo.Ins().setUsrTOKEN("", 0L);
    }

    /** The device's recogniser service, which SpeechRecognizer looks for. */
    private static void installRecogniser() {
        // The tests call this before buildActivity so the service is registered when the activity
        // starts; the third test leaves it out.
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.example.recogniser";
        info.serviceInfo.name = "com.example.recogniser.Service";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), info);
    }

    private void key(int code) {
        // Both halves of a press are sent, as a hardware key delivers them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** The SEARCH key (or key 217) starts listening; the recogniser hears the text. */
    private void say(int code, String text) {
        VoiceHelper helper = MainActivity.getVoiceHelper(activity);
        key(code);
        // The key must have started a session and sent a recogniser intent before any results are
        // fed in.
        assertTrue(helper.listening);
        ShadowSpeechRecognizer recogniser = Shadow.extract(helper.recognizer);
        assertNotNull(recogniser.getLastRecognizerIntent());
        Bundle results = new Bundle();
        // A single hypothesis under RESULTS_RECOGNITION; triggerOnResults hands it over as the
        // final result, after which listening must be false again.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(text)));
        recogniser.triggerOnResults(results);
        assertFalse(helper.listening);
    }

    private static List<String> texts(VoiceResultFragment page) {
        List<String> texts = new ArrayList<>();
        // Collects each filter button's label in order, such as 全部(5) for all five results.
        for (int i = 0; i < page.filterLayout.getChildCount(); i++) {
            texts.add(((TextView) page.filterLayout.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static VoiceResultFragment results(MainActivity activity) throws InterruptedException {
        // The wait is for a results page with no search in flight and its filter row filled, so
        // counts read next are final.
        until(() -> page(activity) instanceof VoiceResultFragment && ((VoiceResultFragment) page(activity)).searchSubscription == null
                && ((VoiceResultFragment) page(activity)).filterLayout.getChildCount() > 0);
        return (VoiceResultFragment) page(activity);
    }

    @Test
    public void spokenSearchesShowFilteredResultsThatOpenDetails() throws Exception {
        installRecogniser();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // an actor's name: by name, director and actor, in pinyin
        say(KeyEvent.KEYCODE_SEARCH, "周星驰");
        VoiceResultFragment voice = results(activity);
        // Five results, all films, so the overall count and the 电影 count are both 5 and no series
        // button appears.
        assertEquals(List.of("全部(5)", "电影(5)"), texts(voice));
        assertEquals("周星驰", voice.screenResultsView.getText().toString());
        // The name is searched as upper-case pinyin syllables, each followed by a space, as ZHOU
        // XING CHI shows.
        assertEquals("ZHOU XING CHI ", voice.voiceCfg.getSearchNameDirectorActor());

        // a title, by key 217: the same page searches again; a filter button narrows the grid
        say(217, "西遊");
        // Traditional 西遊 finds 3 results: two films and one series.
        until(() -> texts(voice).equals(List.of("全部(3)", "电影(2)", "电视剧(1)")));
        // The page already shown searches again instead of a new one being pushed.
        assertSame(voice, page(activity));
        assertEquals(3, voice.resultAdapter.size());
        // RIGHT, RIGHT along the filter row
        voice.filterLayout.getChildAt(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        voice.filterLayout.getChildAt(1).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Two RIGHT presses from 全部 select the third button, 电视剧, and the grid narrows from 3
        // items to the 1 series.
        assertTrue(voice.filterLayout.getChildAt(2).isSelected());
        assertEquals(1, voice.resultAdapter.size());
        VodMovie series = (VodMovie) voice.resultAdapter.get(0);
        assertEquals("西游记", series.getTitle());
        // UP from the first row of results reaches the first filter, 全部
        voice.resultPresenter.listeners.get(0).onItemKeyCode(voice.videoGrid, KeyEvent.KEYCODE_DPAD_UP, null, 0);
        until(() -> voice.filterLayout.getChildAt(0).isFocused());

        // a title with a numeral in it is searched as said
        say(KeyEvent.KEYCODE_SEARCH, "三国演义");
        until(() -> texts(voice).equals(List.of("全部(1)", "电视剧(1)")));

        // 36 results, two pages of 30: the page loads them all before its filters
        say(KeyEvent.KEYCODE_SEARCH, "movies");
        // Both pages of 30 are fetched, 30 + 6 = 36, before the counts are shown.
        until(() -> texts(voice).equals(List.of("全部(36)", "电影(36)")));
        assertEquals(36, voice.resultAdapter.size());

        // one character: by name only
        say(KeyEvent.KEYCODE_SEARCH, "家");
        until(() -> texts(voice).equals(List.of("全部(1)", "电影(1)")));
        // A single character fills only the name field, JIA with its trailing space.
        assertEquals("JIA ", voice.voiceCfg.getSearchName());

        voice.resultPresenter.listeners.get(0).onItemClick(null, 0);
        until(() -> page(activity) instanceof MovieDetailsPage);
        assertEquals("家", ((MovieDetailsPage) page(activity)).movie.getTitle());

        // from the details page a new search goes back to the results page below it
        say(KeyEvent.KEYCODE_SEARCH, "功夫");
        // The details page is left, and the same results page instance comes back with the new
        // counts.
        until(() -> page(activity) == voice && texts(voice).equals(List.of("全部(1)", "电影(1)")));
    }

    @Test
    public void spokenCommandsReachLiveTvAndThePlayingSeries() throws Exception {
        installRecogniser();
        // behind the licence check: the token a granted activation would leave (a test's own call)
        UsrInfo.Ins().setUsrTOKEN("token", System.currentTimeMillis() + 3_600_000L);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        say(KeyEvent.KEYCODE_SEARCH, "直播");
        List<String> started = new ArrayList<>();
        // Started intents are drained on each pass and their class names gathered until LivePage's
        // appears; intents without a component are skipped.
        until(() -> {
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null) started.add(next.getComponent().getClassName());
            }
            return started.contains(LivePage.class.getName());
        });

        VodMovie movie = new VodMovie();
        movie.setVodId(102);
        MovieDetailsPage details = new MovieDetailsPage(movie);
        // The page is shown directly and then waited on until prepared and playing, so the voice
        // commands act on a running player.
        activity.changeFragmentAnim(details);
        until(() -> details.prepared && details.playerView.isPlaying());
        say(KeyEvent.KEYCODE_SEARCH, "暂停");
        until(() -> !details.playerView.isPlaying());
        say(KeyEvent.KEYCODE_SEARCH, "第二集");
        // The second episode is url index 1, counting from 0.
        until(() -> details.prepared && details.playUrl.getUrlIndex() == 1);
        // the seek goes to the page's handler, which moves the player
        long before = details.playerView.getCurrentPosition();
        say(KeyEvent.KEYCODE_SEARCH, "快进两分钟");
        // Two minutes is 120,000 ms, and the position must move at least that far from where it
        // was.
        until(() -> details.playerView.getCurrentPosition() >= before + 120_000);

        // a search from a details page asks for the whole name: "周星" is no one's
        say(KeyEvent.KEYCODE_SEARCH, "周星");
        until(() -> page(activity) instanceof VoiceResultFragment);
        VoiceResultFragment voice = results(activity);
        // The partial name is searched as said, between bars, finds nothing, and leaves only
        // 全部(0).
        assertEquals("| 周星 |", voice.voiceCfg.getSearchNameDirectorActor());
        assertEquals(List.of("全部(0)"), texts(voice));
    }

    @Test
    public void withoutARecogniserTheSearchKeyShowsItsToast() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        key(KeyEvent.KEYCODE_SEARCH);
        // Without a recogniser to resolve, the key starts no session, and a toast says speech
        // recognition is unavailable.
        assertFalse(MainActivity.getVoiceHelper(activity).listening);
        assertEquals("语音识别不可用", ShadowToast.getTextOfLatestToast());
    }
}
