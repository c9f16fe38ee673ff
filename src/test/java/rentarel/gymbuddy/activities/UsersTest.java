/*
 * Drives MainActivity under Robolectric through the user flows: naming the first user, swapping
 * users, adding users up to the allowance, renaming, deleting, and re-applying owned purchases at
 * start. Each test stores users and rows through the utility classes, starts the activity with
 * start or startWith, then clicks views and reads the latest dialog or toast. It idles the main
 * looper after every step so that posted work runs. Actions that change the user relaunch
 * MainActivity with a single-top intent, and follow delivers that intent to the running controller
 * before the header is checked. rowCounts reads the four per-user tables so that renames and
 * deletes can be checked across all of them.
 */
package rentarel.gymbuddy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import rentarel.gymbuddy.PlayStoreHost;
import rentarel.gymbuddy.R;
import rentarel.gymbuddy.utilities.BodyFatDBUtils;
import rentarel.gymbuddy.utilities.BodyWeightDBUtils;
import rentarel.gymbuddy.utilities.InAppPurchasesUtils;
import rentarel.gymbuddy.utilities.NumberSetsUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;
import rentarel.gymbuddy.utilities.SetsDBUtils;
import rentarel.gymbuddy.utilities.UsersUtils;
import rentarel.gymbuddy.utilities.WorkoutsDBUtils;

@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    /**
     * Set by start. follow uses it to pause, deliver the relaunch intent and resume the same
     * instance, so start must run before any follow.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * JUnit runs this before each test, so billing is bound before any MainActivity starts. It is
     * called here with no products; the purchases test binds again with owned ones before its
     * second start.
     */
    @Before
    public void bindBilling() {
        PlayStoreHost.bindBilling();
    }

    @Test
    public void firstUserRefusesAnEmptyNameThenSwappingShowsOnlyThatUsersData() throws Exception {
        // No user exists yet, so start ends with the name dialog. Saving with the field still
        // empty must show a toast and open a fresh dialog rather than add a user.
        start();
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        click(first.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(main.getString(R.string.please_enter_valid_user_name), ShadowToast.getTextOfLatestToast());
        assertEquals(0, UsersUtils.getCurrentNumberUsers());
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // The refused dialog is not reused: the latest dialog is a new instance, and it is
        // showing.
        assertTrue(again != first && again.isShowing());
        saveName(again, "Ann");
        follow();
        assertEquals("Ann", header());

        // Bob is added directly to storage, and Ann is made current again, so the swap below is
        // what makes Bob current.
        UsersUtils.addUser("Bob");
        PreferencesUtils.setCurrentUser("Ann");
        WorkoutsDBUtils.addNewWorkoutForUser("Legs", "Ann");
        WorkoutsDBUtils.addNewWorkoutForUser("Arms", "Bob");
        WorkoutsDBUtils.addNewWorkoutForUser("Back", "Bob");
        // Row 1 of the swap list is Bob, because the list follows the order in which users were
        // added.
        ListView users = openSwapDialog();
        users.performItemClick(users.getAdapter().getView(1, null, users), 1, 1);
        follow();
        assertEquals("Bob", header());
        assertEquals("Bob", PreferencesUtils.getCurrentUser());

        ListView pages = main.findViewById(R.id.drawerlist1);
        // Drawer item 3 opens the page holding workouts_list. Its adapter is attached later, so
        // the loop polls up to 200 times, sleeping 10 ms and idling 100 ms of looper time, until
        // the adapter appears.
        pages.performItemClick(pages.getAdapter().getView(3, null, pages), 3, 3);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        RecyclerView workouts = main.findViewById(R.id.workouts_list);
        for (int i = 0; i < 200 && workouts.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        // Bob owns two workouts (Arms, Back); Ann's Legs must not be counted.
        assertEquals(2, workouts.getAdapter().getItemCount());
    }

    @Test
    public void addingUsersStopsAtTheAllowanceAndTheUnpaidPurchaseAddsNone() {
        // Ann alone takes one of the two allowed places. The first new-user click therefore opens
        // the name dialog, and the second, at two users, opens the purchase dialog.
        startWith("Ann");
        openSwapDialog();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.new_user));
        // Saving with the name field left empty.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // An empty name asks again in the same variant, which can still be cancelled.
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(android.view.View.VISIBLE, again.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // Keys typed on a keyboard reach the name field.
        EditText name = again.findViewById(R.id.dialog_single_input_edittext);
        name.requestFocus();
        again.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_B));
        assertEquals("b", name.getText().toString());
        saveName(again, "Bob");
        follow();
        // The new user is appended after the existing one and becomes current, as the header
        // shows.
        assertEquals(Arrays.asList("Ann", "Bob"), UsersUtils.getUsersArray());
        assertEquals("Bob", header());

        openSwapDialog();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.new_user));
        // With two users at an allowance of two, new_user now shows the purchase dialog instead of
        // a name dialog.
        Dialog purchase = ShadowDialog.getLatestDialog();
        click(purchase.findViewById(R.id.buy_one));
        // buy_one must start InAppBillingActivity with the purchase extra "one". After an unpaid
        // return, both the user count and the allowance stay at 2.
        Intent buy = shadowOf(main).getNextStartedActivity();
        assertEquals(InAppBillingActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("one", buy.getStringExtra("purchase"));
        assertTrue(buyComesBackUnpaid(buy));
        assertEquals(2, UsersUtils.getCurrentNumberUsers());
        assertEquals(2, UsersUtils.getNumberAllowedUsers());
    }

    @Test
    public void renamingAUserRenamesAllItsRows() {
        // Each user gets one row in each of the four tables, so rowCounts starts at [1, 1, 1, 1]
        // for both.
        startWith("Ann", "Bob");
        addRowsFor("Ann");
        addRowsFor("Bob");
        ListView users = openSwapDialog();
        // The info button on row 0 (Ann) opens an options list, and option 0 renames.
        click(users.getAdapter().getView(0, null, users).findViewById(R.id.info));
        chooseOption(0);
        // The options and rename dialogs are android.app.AlertDialog, unlike the androidx name
        // dialogs, so the casts use the framework type.
        android.app.AlertDialog rename = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Another user's name is refused.
        ((EditText) rename.findViewById(R.id.dialog_single_input_edittext)).setText("Bob");
        click(rename.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        // A refused rename changes nothing: the user list, the current user and Ann's rows in all
        // four tables stay as they were.
        assertEquals(main.getString(R.string.user_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Ann", "Bob"), UsersUtils.getUsersArray());
        assertEquals("Ann", PreferencesUtils.getCurrentUser());
        assertEquals(Arrays.asList(1, 1, 1, 1), rowCounts("Ann"));

        users = openSwapDialog();
        click(users.getAdapter().getView(0, null, users).findViewById(R.id.info));
        chooseOption(0);
        rename = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = rename.findViewById(R.id.dialog_single_input_edittext);
        // The rename field starts out holding the current name.
        assertEquals("Ann", input.getText().toString());
        // The padded " Anna " is stored as "Anna", so surrounding spaces are trimmed. The rename
        // also relaunches MainActivity, hence follow.
        input.setText(" Anna ");
        click(rename.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        follow();

        assertEquals(Arrays.asList("Anna", "Bob"), UsersUtils.getUsersArray());
        assertEquals("Anna", header());
        // Every table's rows move from Ann to Anna, and Bob's rows are untouched.
        assertEquals(Arrays.asList(0, 0, 0, 0), rowCounts("Ann"));
        assertEquals(Arrays.asList(1, 1, 1, 1), rowCounts("Anna"));
        assertEquals(Arrays.asList(1, 1, 1, 1), rowCounts("Bob"));
    }

    @Test
    public void deletingAUserDropsItsRowsAndTheFirstRemainingBecomesCurrent() {
        // Bob is current and sits at row 1. Deleting him must make Ann, the first remaining user,
        // current.
        startWith("Ann", "Bob", "Cid");
        PreferencesUtils.setCurrentUser("Bob");
        addRowsFor("Bob");
        addRowsFor("Cid");
        ListView users = openSwapDialog();
        click(users.getAdapter().getView(1, null, users).findViewById(R.id.info));
        // Option 1 deletes; the positive button of its confirmation dialog carries out the delete.
        chooseOption(1);
        click(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        follow();

        assertEquals(Arrays.asList("Ann", "Cid"), UsersUtils.getUsersArray());
        assertEquals("Ann", header());
        // Bob's rows are gone from every table, while Cid's rows stay.
        assertEquals(Arrays.asList(0, 0, 0, 0), rowCounts("Bob"));
        assertEquals(Arrays.asList(1, 1, 1, 1), rowCounts("Cid"));

        // With one user left, only rename is offered.
        UsersUtils.setUsersArray(new java.util.ArrayList<>(Arrays.asList("Ann")));
        users = openSwapDialog();
        click(users.getAdapter().getView(0, null, users).findViewById(R.id.info));
        android.app.AlertDialog options = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // A single entry means that only the rename option is listed.
        assertEquals(1, options.getListView().getAdapter().getCount());
    }

    @Test
    public void startReappliesOwnedPurchasesAndEachProductReachesTheStandInUnpaid() {
        // With the default binding the allowance is 2 users and 500 sets. Each product's purchase
        // screen coming back cancelled must leave both values unchanged.
        startWith("Ann");
        assertEquals(2, UsersUtils.getNumberAllowedUsers());
        for (String product : new String[] {"one", "unlimited", "unlimited_sets"}) {
            Intent buy = new Intent(main, InAppBillingActivity.class).putExtra("purchase", product);
            assertTrue(product, buyComesBackUnpaid(buy));
        }
        assertEquals(2, UsersUtils.getNumberAllowedUsers());
        assertEquals(500, NumberSetsUtils.getNumberAllowedSets());

        // Binding again with both unlimited SKUs owned and starting a new MainActivity re-applies
        // them: users rise to 5002 and sets to Integer.MAX_VALUE.
        PlayStoreHost.bindBilling(InAppPurchasesUtils.BUY_UNLIMITED_USERS_SKU, InAppPurchasesUtils.BUY_UNLIMITED_SETS_SKU);
        start();
        assertEquals(5002, UsersUtils.getNumberAllowedUsers());
        assertEquals(Integer.MAX_VALUE, NumberSetsUtils.getNumberAllowedSets());
    }

    /** Runs InAppBillingActivity with the intent; true when the stand-in's screen came back unpaid. */
    private static boolean buyComesBackUnpaid(Intent buy) {
        // setup takes the activity to resumed. Idling then lets it launch its purchase screen for
        // a result, which is answered with RESULT_CANCELED and no data. The result counts as
        // unpaid only if the activity is finishing and the latest toast is purchase_unsuccessful.
        ActivityController<InAppBillingActivity> billing = Robolectric.buildActivity(InAppBillingActivity.class, buy).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = billing.get();
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(screen);
        shadowOf(activity).receiveResult(screen, Activity.RESULT_CANCELED, null);
        return activity.isFinishing()
                && activity.getString(R.string.purchase_unsuccessful).equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Idling after the click runs whatever the click posted, so callers can read the latest dialog
     * or started intent straight away.
     */
    private static void click(android.view.View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start() {
        // Each call replaces controller and main, so references to an earlier activity go stale
        // after a second start.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void startWith(String... users) {
        for (String user : users)
            UsersUtils.addUser(user);
        // users[0] needs at least one name; calling with none throws
        // ArrayIndexOutOfBoundsException. Users are stored before the activity starts, and the
        // first of them becomes current.
        PreferencesUtils.setCurrentUser(users[0]);
        start();
    }

    private ListView openSwapDialog() {
        // Tapping the header name opens the swap dialog, whose list holds one row per user in
        // stored order.
        click(main.findViewById(R.id.user_text));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.swap_user_dialog_list);
    }

    private static void chooseOption(int which) {
        android.app.AlertDialog options = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = options.getListView();
        // The position is passed as both position and id, so the list's click listener can use
        // either one.
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void saveName(AlertDialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.dialog_single_input_edittext)).setText(name);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Delivers the relaunch to the running MainActivity as Android does for singleTop: pause, new intent, resume. */
    private void follow() {
        // The relaunch must target MainActivity and carry FLAG_ACTIVITY_SINGLE_TOP. Delivering it
        // to the running instance through newIntent is only faithful when that flag is set.
        Intent relaunch = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        controller.pause().newIntent(relaunch).resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String header() {
        // user_text shows the current user's name; openSwapDialog clicks the same view.
        return ((TextView) main.findViewById(R.id.user_text)).getText().toString();
    }

    private static void addRowsFor(String user) {
        // Adds exactly one row per table for the user, using the same fixed values for every user.
        SetsDBUtils.saveNewSet("Bench Press", user, "", "2024/01/02", "100", "5", "Weight and Reps", "");
        WorkoutsDBUtils.addNewWorkoutForUser("Push", user);
        BodyWeightDBUtils.saveWeight(user, "2024/01/02", "180");
        BodyFatDBUtils.saveBodyFat(user, "2024/01/02", "15");
    }

    /** Rows of the user in sets, workouts, body weight and body fat. */
    private static java.util.List<Integer> rowCounts(String user) {
        return Arrays.asList(count(SetsDBUtils.getAllSetsForUserCursor(user)),
                count(WorkoutsDBUtils.getAllWorkoutsForUserCursor(user)),
                count(BodyWeightDBUtils.getAllBodyWeightForUserCursor(user)),
                count(BodyFatDBUtils.getAllBodyFatForUserCursor(user)));
    }

    private static int count(Cursor cursor) {
        // Closes the cursor once it has been counted, so each call needs a fresh cursor.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
