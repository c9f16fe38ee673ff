/*
 * Robolectric tests of MainActivity's start-up paths: the first launch, which asks for a user name
 * and then relaunches itself, a later launch that counts the open and honours the startup-page
 * setting, and back navigation that returns to the startup page before an exit dialog. Each test
 * builds the activity with Robolectric, idles the main looper so posted work runs, and reads the
 * shown page through currentPage. Values written through PreferencesUtils before setup decide
 * which start path the activity takes.
 */
package rentarel.gymbuddy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import rentarel.gymbuddy.PlayStoreHost;
import rentarel.gymbuddy.R;
import rentarel.gymbuddy.fragments.HistoryPage;
import rentarel.gymbuddy.fragments.TodayPage;
import rentarel.gymbuddy.fragments.WorkoutsPage;
import rentarel.gymbuddy.utilities.PreferencesUtils;
import rentarel.gymbuddy.utilities.UsersUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs before every test, ahead of any activity being built.
     */
    @Before
    public void bindBilling() {
        PlayStoreHost.bindBilling();
    }

    @Test
    public void firstStartAsksForTheFirstUserAndShowsItInTheHeader() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Idling the main looper lets work posted during setup finish before the screen is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.today), main.getSupportActionBar().getTitle());
        // Both drawer lists hold five entries; the tests in this package tap them by position.
        assertEquals(5, ((ListView) main.findViewById(R.id.drawerlist1)).getAdapter().getCount());
        assertEquals(5, ((ListView) main.findViewById(R.id.drawerlist2)).getAdapter().getCount());
        assertTrue(currentPage(main) instanceof TodayPage);

        // With no user stored yet, the latest dialog is the one asking for the first user's name,
        // and its single text field takes it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_single_input_edittext)).setText("Ann");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // One simulated second lets delayed work run; after saving, the activity starts
        // MainActivity again, and that intent is fed back into the same instance instead of
        // building a new one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent relaunch = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        // Pausing, delivering the intent and resuming is how a running activity receives a
        // relaunch of itself, so the header is updated on the same instance.
        controller.pause().newIntent(relaunch).resume();

        // The name shows in the drawer header, is stored as the current user, and the user count
        // is one.
        assertEquals("Ann", ((TextView) main.findViewById(R.id.user_text)).getText().toString());
        assertEquals("Ann", PreferencesUtils.getCurrentUser());
        assertEquals(1, UsersUtils.getCurrentNumberUsers());
    }

    @Test
    public void laterStartCountsTheOpenAndOpensTheStartupPage() {
        // Clearing first_time sends the activity down the later-start path; the stored open count
        // 3 must read 4 after this one start.
        PreferencesUtils.getPrivatePreferences().edit().putBoolean("first_time", false).putInt("pref_count", 3).commit();
        // The startup page is read from the default shared preferences, not the private ones, so
        // it is written there.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(PreferencesUtils.SETTING_STARTUP_PAGE, "Workouts").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, PreferencesUtils.getPrivatePreferences().getInt("pref_count", 0));
        assertTrue(currentPage(main) instanceof WorkoutsPage);
        assertEquals(main.getString(R.string.workouts), main.getSupportActionBar().getTitle());
    }

    @Test
    public void backElsewhereReturnsToTheStartupPageWhichAsksBeforeLeaving() throws InterruptedException {
        // Only first_time is cleared, so the startup page keeps its default, which the asserts
        // below show to be the Today page.
        PreferencesUtils.getPrivatePreferences().edit().putBoolean("first_time", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView pages = main.findViewById(R.id.drawerlist1);
        // Position 2 of the first drawer list opens the History page; the item view, position and
        // id are passed as a real tap would pass them.
        pages.performItemClick(pages.getAdapter().getView(2, null, pages), 2, 2);
        ListView legend = null;
        // Polls up to 300 times until the legend list exists and has an adapter, sleeping on the
        // test thread so the background load can finish, then idling the looper so its posted
        // result is applied.
        for (int i = 0; i < 300 && (legend == null || legend.getAdapter() == null); i++) {
            Thread.sleep(20); // the page loads its dates on a background thread
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            legend = main.findViewById(R.id.history_workouts_legend_list);
        }
        assertTrue(currentPage(main) instanceof HistoryPage);

        // The first back press from another page goes to the startup page rather than leaving the
        // app.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(currentPage(main) instanceof TodayPage);

        // On the startup page back shows an exit dialog, and the activity only finishes once its
        // positive button is pressed.
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(main.isFinishing());
        ((AlertDialog) exit).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    /**
     * Returns the fragment that currently fills the content frame, or null if none is attached.
     */
    private static Fragment currentPage(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
