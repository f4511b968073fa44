/*
 * Robolectric tests of BaseActivity's fragment changes. Host and Page are the smallest activity
 * and fragment that changeFragment and FragmentNavigator work with. The tests check that the shown
 * fragment, the activity's last fragment and the navigator's list and count stay in step through a
 * forward change and a back press. settle() gives the looper a second so fragment transactions and
 * animations finish before the assertions run.
 */
package com.models.vod.base;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.timi.tv.s703.mkcp.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import base.BaseFragment;
import nav.FragmentNavigator;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /** Stands for MainActivity: a BaseActivity with the fragment container. */
    public static class Host extends BaseActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The container gets main_fragment_container as its id, because the tests look
            // fragments up in that container.
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.main_fragment_container);
            setContentView(container);
        }
    }

    /** A page that unregisters on teardown, as the app's pages do. */
    public static class Page extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return new FrameLayout(inflater.getContext());
        }

        @Override
        public void onPageDestroy() {
            // Unregistering on destroy keeps the navigator's list in step with the fragments still
            // added, which the back test checks.
            FragmentNavigator.getInstance().unregister(this);
        }
    }

    @After
    public void clearNavigator() {
        // The navigator is static, so each test must start from a null instance.
        FragmentNavigator.instance = null;
    }

    private static void settle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void changeFragmentShowsAndTracksPageAndBackPopsIt() {
        Host activity = Robolectric.buildActivity(Host.class).setup().get();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The display metrics follow xdpi = 72 × widthPixels / 1280, so a width of 1280 gives 72.
        assertEquals(72f * metrics.widthPixels / 1280, metrics.xdpi, 0.01f);
        assertEquals(Locale.SIMPLIFIED_CHINESE,
                activity.getResources().getConfiguration().getLocales().get(0));

        FragmentNavigator navigator = FragmentNavigator.getInstance();
        FragmentManager fm = activity.getSupportFragmentManager();
        // Nothing is current before the first change.
        assertNull(navigator.currentFragment());
        Page home = new Page();
        Page details = new Page();
        // One plain change and one animated change, each settled before the next.
        activity.changeFragment(home);
        settle();
        activity.changeFragmentAnim(details);
        settle();

        assertSame(details, fm.findFragmentById(R.id.main_fragment_container));
        assertSame(details, activity.getLastFragment());
        assertSame(details, navigator.currentFragment());
        // the page behind stays tracked (CommandSubscriber looks for it there), paused
        assertEquals(Arrays.asList(home, details), navigator.fragments);
        assertEquals(2, navigator.stackCount);
        // The page behind is marked paused, and the one on top is not.
        assertTrue(home.paused);
        assertFalse(details.paused);

        // Back pops details: home returns to the container and is current and resumed, and details
        // is no longer added.
        activity.onBackPressed();
        settle();

        assertSame(home, fm.findFragmentById(R.id.main_fragment_container));
        assertSame(home, navigator.getCurrent());
        assertEquals(Arrays.asList(home), navigator.fragments);
        assertEquals(1, navigator.stackCount);
        assertFalse(home.paused);
        assertFalse(details.isFragmentAdded());
    }

    @Test
    public void changeFragmentWithTheBackStackFlagShowsPageInTheContainer() {
        Host activity = Robolectric.buildActivity(Host.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        Page home = new Page();
        Page details = new Page();
        // The second argument is the back-stack flag. With true, back returns to home.
        activity.changeFragment(home, false);
        settle();
        activity.changeFragment(details, true);
        settle();
        assertSame(details, fm.findFragmentById(R.id.main_fragment_container));

        activity.onBackPressed();
        settle();
        assertSame(home, fm.findFragmentById(R.id.main_fragment_container));
    }
}
