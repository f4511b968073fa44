/*
 * Drives the personal-centre page of MainActivity under Robolectric by clicking each tile and
 * checking what it leaves behind: the page it opens, the setting a dialog choice stores, the
 * activity it starts, the toast it shows, and the update flow against StandInServer. setUp
 * registers a freshly started StandInServer with ActServer, builds the activity, swaps in a new
 * PersonalCenterFragment and waits until it is shown with historyView focused, so every test
 * starts from the same focused page. until and page come from FavHistoryFragmentTest.
 * clearNavigator resets the static FragmentNavigator.instance so no test sees the value the
 * previous one left.
 */
package app.home;

import static android.os.Looper.getMainLooper;
import static app.home.FavHistoryFragmentTest.page;
import static app.home.FavHistoryFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.linklib.utils.AppAdapter;
import com.renbevia.MainActivity;
import com.timi.tv.s703.mkcp.R;

import helpers.PlayerSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import nav.FragmentNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ActServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterFragmentTest {
    private MainActivity activity;
    private PersonalCenterFragment center;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots of the first test's data dir; each test has a dir of its own
        java.lang.reflect.Field providerRoots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        providerRoots.setAccessible(true);
        ((java.util.Map<?, ?>) providerRoots.get(null)).clear();
        // The server is started and registered before the activity is built, so it is already in
        // place when the activity starts.
        ActServer.register(StandInServer.start());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs whatever setup posted to the main looper before the fragment is swapped in.
        shadowOf(getMainLooper()).idle();
        center = new PersonalCenterFragment();
        activity.changeFragmentAnim(center);
        // Waiting for historyView's focus, and not only for the page, means the tests click tiles
        // on a page whose initial focus has already settled.
        until(() -> page(activity) == center && center.historyView.hasFocus());
    }

    @After
    public void clearNavigator() {
        FragmentNavigator.instance = null;
    }

    /**
     * The most recent dialog Robolectric saw shown; each check below reads it right after the
     * click that opens one.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void tilesOpenTheirPagesAndDialogsWhoseChoicesAreKept() throws Exception {
        center.collectView.performClick();
        until(() -> page(activity) instanceof FavHistoryFragment);
        // The favourites tile opens FavHistoryFragment on tab type 2.
        assertEquals(2, ((FavHistoryFragment) page(activity)).tabType);
        activity.onBackPressed();
        // Back returns to this same fragment instance and puts focus back on the tile that was
        // clicked.
        until(() -> page(activity) == center && center.collectView.hasFocus());

        center.modeView.performClick();
        shadowOf(dialog()).clickOnItem(1);
        // Choice index 1 in the mode dialog is stored as the value 2 under the module_view_mode
        // key, so index and stored value differ by one.
        assertEquals(2, AppAdapter.getInstance().getInt(activity.getString(R.string.module_view_mode)));

        center.decodeView.performClick();
        shadowOf(dialog()).clickOnItem(0);
        assertTrue(new PlayerSettings(activity).isHardwareDecode());

        center.networkView.performClick();
        // The settings activity is read from the application's shadow, not the activity's, and
        // must carry FLAG_ACTIVITY_NEW_TASK.
        Intent settings = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.android.tv.settings", settings.getComponent().getPackageName());
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        center.cleanView.performClick();
        // The toast is waited for rather than read at once, since it need not be shown by the time
        // performClick returns.
        until(() -> ShadowToast.getLatestToast() != null);
        // The toast has a custom view; its tips text must carry an MB figure.
        TextView tips = ShadowToast.getLatestToast().getView().findViewById(R.id.clear_memory_tips_text_v);
        assertTrue(tips.getText().toString().contains("MB"));
    }

    @Test
    public void updateOffersTheNewerBuildOrSaysThereIsNone() throws Exception {
        // stubs/data/update.json names build 34
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 33;
        center.updateView.performClick();
        AlertDialog checking = dialog();
        // The checking dialog is replaced by the result dialog: the wait ends when dialog()
        // returns a different instance, and the old one must be dismissed by then.
        until(() -> dialog() != checking);
        assertFalse(checking.isShowing());
        // The found message is update_found_fmt formatted with the version name 1.1.34.
        assertEquals(activity.getString(R.string.update_found_fmt, "1.1.34"),
                shadowOf(dialog()).getMessage().toString());

        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AtomicBoolean installing = new AtomicBoolean();
        // Every started intent is drained on each pass, since others may come before the install;
        // compareAndSet from false keeps the flag true once an intent with the APK type is seen,
        // and the AtomicBoolean gives the lambda a holder it can change.
        until(() -> {
            for (Intent it; (it = shadowOf(activity).getNextStartedActivity()) != null; ) {
                installing.compareAndSet(false, "application/vnd.android.package-archive".equals(it.getType()));
            }
            return installing.get();
        });
        // The download is written to update.apk in the cache dir, and its length must equal that
        // of the APK the server holds.
        byte[] apk = Files.readAllBytes(new File(activity.getCacheDir(), "update.apk").toPath());
        assertEquals(StandInServer.data("media/update/mkcp-1.1.34.apk").length, apk.length);

        // With version 34 installed, equal to the one offered, the same check ends on the
        // update_none message instead.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 34;
        center.updateView.performClick();
        String none = activity.getString(R.string.update_none);
        until(() -> none.equals(shadowOf(dialog()).getMessage().toString()));
    }
}
