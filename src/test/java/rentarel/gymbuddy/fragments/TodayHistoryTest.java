/*
 * Robolectric tests that drive MainActivity's Today and History pages, the past-dates screen and
 * exercise selection through real clicks, then check views, started intents and stored sets. Most
 * tests seed the database with logSets, build MainActivity and switch pages by clicking rows of
 * the drawer list (row 2 brings up the History calendar here). They then poll with
 * WorkoutsTest.waitFor until background loads reach the main looper. Small helpers find the
 * calendar fragment, read row text, tap list rows by label and match saved "yyyy/MM/dd" strings to
 * calendar days. Every seeded date comes from daysAgo against the run's clock, so the expected
 * colours and rows follow the day the tests run.
 */
package rentarel.gymbuddy.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rentarel.gymbuddy.fragments.WorkoutsTest.waitFor;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.DateGridFragment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import hirondelle.date4j.DateTime;

import rentarel.gymbuddy.PlayStoreHost;
import rentarel.gymbuddy.R;
import rentarel.gymbuddy.activities.AddSetsActivity;
import rentarel.gymbuddy.activities.AddSetsWeightsActivity;
import rentarel.gymbuddy.activities.CategoriesOrExercisesListActivity;
import rentarel.gymbuddy.activities.MainActivity;
import rentarel.gymbuddy.activities.SavePastDatesActivity;
import rentarel.gymbuddy.activities.SelectExerciseActivity;
import rentarel.gymbuddy.enums.UnitSystem;
import rentarel.gymbuddy.objects.Date;
import rentarel.gymbuddy.utilities.CategoriesDBUtils;
import rentarel.gymbuddy.utilities.ExercisesDBUtils;
import rentarel.gymbuddy.utilities.GeneralUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;
import rentarel.gymbuddy.utilities.SetsDBUtils;
import rentarel.gymbuddy.utilities.UsersUtils;

@RunWith(RobolectricTestRunner.class)
public class TodayHistoryTest {

    @Before
    public void bindBilling() {
        PlayStoreHost.bindBilling();
    }

    /** Sets of Ann over several days, and one of Bob today. */
    private static void logSets() {
        // Bob is added before Ann; the later assertions treat Ann as the selected user, since her
        // sets fill Today and the History dialog and her name is preselected on the past-dates
        // screen.
        UsersUtils.addUser("Bob");
        UsersUtils.addUser("Ann");
        ExercisesDBUtils.addNewExercise("My Bench", "Chest", "weight&reps");
        ExercisesDBUtils.addNewExercise("My Run", "Cardio", "distance&time");
        // My Squat lives in a user-made category so the selection tests must pick "My Legs" before
        // they can pick the exercise.
        CategoriesDBUtils.saveNewCategory("My Legs");
        ExercisesDBUtils.addNewExercise("My Squat", "My Legs", "weight&reps");
        String today = Date.getDate();
        // Today gets three of Ann's sets over two exercises and one of Bob's; the Today test
        // expects two cards, so Bob's squat is not among them. For distance&time the two values
        // come back as 3 mi. and secondsToTime(1200).
        SetsDBUtils.saveNewSet("My Bench", "Ann", "easy", today, "100.0", "5", "weight&reps", "");
        SetsDBUtils.saveNewSet("My Bench", "Ann", "", today, "110.0", "3", "weight&reps", "");
        SetsDBUtils.saveNewSet("My Run", "Ann", "", today, "3.0", "1200", "distance&time", "");
        SetsDBUtils.saveNewSet("My Squat", "Bob", "", today, "200.0", "5", "weight&reps", "");
        // The last argument is the workout name; History expects daysAgo(3) red (Legs), daysAgo(2)
        // orange (Push) and yesterday, with no name, light blue, and a legend of "Sets saved,
        // Legs, Push".
        SetsDBUtils.saveNewSet("My Squat", "Ann", "", daysAgo(3), "150.0", "5", "weight&reps", "Legs");
        SetsDBUtils.saveNewSet("My Bench", "Ann", "", daysAgo(2), "90.0", "8", "weight&reps", "Push");
        // Yesterday holds Squat then Run for Ann, the two rows and the order the History day
        // dialog lists and shares.
        SetsDBUtils.saveNewSet("My Squat", "Ann", "deep", daysAgo(1), "155.0", "5", "weight&reps", "");
        SetsDBUtils.saveNewSet("My Run", "Ann", "", daysAgo(1), "2.0", "900", "distance&time", "");
    }

    @Test
    public void todaysWorkoutItemsOpenTheirExerciseAndAreRemovedOnLongPress() throws Exception {
        UsersUtils.addUser("Ann");
        ExercisesDBUtils.addNewExercise("My Bench", "Chest", "weight&reps");
        ExercisesDBUtils.addNewExercise("My Run", "Cardio", "distance&time");
        // What a started workout writes for each exercise it reaches.
        SetsDBUtils.saveNewSet("My Bench", "this_is_a_workout_item", "", Date.getDate(), "0", "0", "weight&reps", "Mixed");
        SetsDBUtils.saveNewSet("My Run", "this_is_a_workout_item", "", Date.getDate(), "0", "0", "distance&time", "Mixed");
        // setup() runs the activity through create, start and resume, so the Today page starts
        // loading its workout items here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView items = main.findViewById(R.id.today_workout_list);
        // The list fills from a background load, so the test polls until both workout items are in
        // the adapter.
        waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 2);

        // A null convertView makes the adapter inflate a fresh row; performItemClick then calls
        // the list's item click listener with it.
        View run = items.getAdapter().getView(1, null, items);
        items.performItemClick(run, 1, items.getAdapter().getItemId(1));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // A distance&time item opens AddSetsActivity, while weight&reps exercises elsewhere open
        // AddSetsWeightsActivity.
        assertEquals(AddSetsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("My Run", intent.getStringExtra("exercise"));

        View bench = items.getAdapter().getView(0, null, items);
        // The long-click listener is called directly, without touch events; item 0 of the dialog
        // it shows removes the Bench item.
        items.getOnItemLongClickListener().onItemLongClick(items, bench, 0, items.getAdapter().getItemId(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The removal reloads the list; the remaining row's view is itself the TextView holding
        // the exercise name.
        waitFor(() -> items.getAdapter().getCount() == 1);
        assertEquals("My Run", ((TextView) items.getAdapter().getView(0, null, items)).getText().toString());
    }

    @Test
    public void historyColoursTheDaysByWorkoutAndOpensADayToShareAndAddSets() throws Exception {
        logSets();
        // My Arms holds only My Curl, so picking it later must leave exactly one row in the
        // selection list.
        CategoriesDBUtils.saveNewCategory("My Arms");
        ExercisesDBUtils.addNewExercise("My Curl", "My Arms", "weight&reps");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView pages = main.findViewById(R.id.drawerlist1);
        // Drawer row 2 opens History; the wait needs both the legend adapter and a calendar
        // fragment with its view created.
        pages.performItemClick(pages.getAdapter().getView(2, null, pages), 2, 2);
        waitFor(() -> ((ListView) main.findViewById(R.id.history_workouts_legend_list)).getAdapter() != null
                && calendar(main) != null && calendar(main).getView() != null);
        ListView legend = main.findViewById(R.id.history_workouts_legend_list);
        // legendNames joins the rows as List.toString, so the order here is the legend's row
        // order.
        assertEquals("[Sets saved, Legs, Push]", legendNames(legend));
        CaldroidFragment calendar = calendar(main);
        Map<DateTime, Drawable> backgrounds = calendar.getBackgroundForDateTimeMap();
        // Backgrounds are ColorDrawables keyed by the calendar's own DateTime objects, which
        // color() finds through on().
        assertEquals(main.getColor(android.R.color.holo_red_dark), color(backgrounds, daysAgo(3)));
        assertEquals(main.getColor(android.R.color.holo_orange_dark), color(backgrounds, daysAgo(2)));
        assertEquals(main.getColor(R.color.light_blue), color(backgrounds, daysAgo(1)));
        // Today's sets give today a background entry as well; its colour is not checked.
        assertTrue(on(backgrounds.keySet(), Date.getDate()) != null);

        // getMonth is 1-based, so one step right wraps 12 to 1: month 12 gives 12 % 12 + 1 = 1,
        // month 5 gives 6.
        int month = calendar.getMonth();
        calendar.getView().findViewById(R.id.calendar_right_arrow).performClick();
        assertEquals(month % 12 + 1, calendar.getMonth());
        // Back to the starting month, because openYesterday steps back at most one month from
        // there.
        calendar.getView().findViewById(R.id.calendar_left_arrow).performClick();
        String yesterday = daysAgo(1);
        HistoryDialogFragment dialog = openYesterday(main);
        ListView sets = dialog.getDialog().findViewById(android.R.id.list);
        // Two rows: Ann's squat and run from yesterday.
        assertEquals(2, sets.getAdapter().getCount());
        dialog.getDialog().findViewById(R.id.share_history_dialog).performClick();
        // Sharing starts a chooser; the text sits in EXTRA_TEXT of the intent wrapped in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Each exercise block starts with a newline and the name, then one line per set: weight
        // and " lbs", padding, reps; a run set prints distance with " mi." and its time through
        // secondsToTime(900).
        assertTrue(shared, shared.startsWith("\nMy Squat\n155") && shared.contains(" lbs          5 reps\n\nMy Run\n2")
                && shared.endsWith(" mi.          " + GeneralUtils.secondsToTime(900) + "\n"));

        dialog.getDialog().findViewById(R.id.history_add_sets).performClick();
        // Robolectric only records the started intent, so the test builds SelectExerciseActivity
        // from it by hand.
        Intent select = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectExerciseActivity.class.getName(), select.getComponent().getClassName());
        ActivityController<SelectExerciseActivity> selecting = Robolectric.buildActivity(SelectExerciseActivity.class, select).setup();
        ListView arms = selecting.get().findViewById(R.id.select_exercise_list);
        // pick returns false until the category row exists, so waitFor keeps retrying until the
        // click happens.
        waitFor(() -> arms.getAdapter() != null && pick(arms, "My Arms"));
        waitFor(() -> arms.getAdapter().getCount() == 1);
        // Turned after showing one category's exercises, it shows the next category's.
        SelectExerciseActivity selectActivity = selecting.recreate().get();
        // The recreated activity has new views, so the list is looked up again.
        ListView choices = selectActivity.findViewById(R.id.select_exercise_list);
        waitFor(() -> choices.getAdapter() != null && pick(choices, "My Legs"));
        // My Squat is weight&reps, so it opens AddSetsWeightsActivity; the "date" extra carries
        // yesterday in the yyyy/MM/dd form daysAgo builds.
        waitFor(() -> pick(choices, "My Squat"));
        Intent addSets = shadowOf(selectActivity).getNextStartedActivity();
        assertEquals(AddSetsWeightsActivity.class.getName(), addSets.getComponent().getClassName());
        assertEquals("My Squat", addSets.getStringExtra("exercise"));
        assertEquals(yesterday, addSets.getStringExtra("date"));
    }

    @Test
    public void historyShowsItsDaysAgainEachTimeItIsOpenedAgain() throws Exception {
        logSets();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ListView pages = main.findViewById(R.id.drawerlist1);
        // Three rounds; each one must end with a new calendar fragment that still shows its
        // coloured days.
        for (int i = 0; i < 3; i++) {
            CaldroidFragment before = calendar(main);
            if (i == 1) { // back from "enter past dates"
                // A full stop and restart of the activity while History stays the current page.
                controller.pause().stop().restart().start().resume();
            } else { // from another page
                // Going to page 0 and back to page 2 replaces the History fragment.
                pages.performItemClick(pages.getAdapter().getView(0, null, pages), 0, 0);
                pages.performItemClick(pages.getAdapter().getView(2, null, pages), 2, 2);
            }
            // Waiting for a fragment other than before keeps the colour check off the old
            // calendar, whose map was already filled.
            waitFor(() -> calendar(main) != before && calendar(main) != null && calendar(main).getView() != null);
            // Runs the tasks still queued on the main looper, so the backgrounds set after the
            // load are in place.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(main.getColor(android.R.color.holo_red_dark), color(calendar(main).getBackgroundForDateTimeMap(), daysAgo(3)));
        }
    }

    @Test
    public void historyDayRowsBoundAgainWhileScrollingShowTheirOwnWeight() throws Exception {
        logSets();
        // A reps exercise saved with weight 0.0 yesterday, after Squat and Run, so it is row 2 of
        // yesterday's dialog.
        ExercisesDBUtils.addNewExercise("My Dips", "Chest", "reps");
        SetsDBUtils.saveNewSet("My Dips", "Ann", "", daysAgo(1), "0.0", "12", "reps", "");
        // Set before the activity is built.
        PreferencesUtils.setUnitSystem(UnitSystem.Metric);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView pages = main.findViewById(R.id.drawerlist1);
        pages.performItemClick(pages.getAdapter().getView(2, null, pages), 2, 2);
        waitFor(() -> calendar(main) != null && calendar(main).getView() != null);
        ListView sets = openYesterday(main).getDialog().findViewById(android.R.id.list);
        assertEquals("My Dips", text(sets.getAdapter().getView(2, null, sets), R.id.history_list_item_exercise));

        // The dips row's view, whose weight field metric hides, bound again to the squat row.
        View squat = sets.getAdapter().getView(0, sets.getAdapter().getView(2, null, sets), sets);
        // Weights are stored in pounds, so the kg text is lbsToKg of the saved 155.0.
        assertEquals(View.VISIBLE, squat.findViewById(R.id.history_list_item_weight).getVisibility());
        assertEquals(GeneralUtils.lbsToKg(155.0) + " kg", text(squat, R.id.history_list_item_weight));
        // In pounds, the squat row's view bound again to the dips row keeps no weight.
        PreferencesUtils.setUnitSystem(UnitSystem.Imperial);
        // The unit is changed without rebuilding the adapter; only this getView call sees it.
        View dips = sets.getAdapter().getView(2, sets.getAdapter().getView(0, null, sets), sets);
        assertEquals("", text(dips, R.id.history_list_item_weight));
    }

    @Test
    public void historyLeftBeforeItShowsOrWhileItLoadsLeavesNothingBehind() throws Exception {
        logSets();
        // Background loads wait here until the test runs them.
        List<Runnable> loads = new ArrayList<>();
        // AsyncTask work is added to loads instead of run, so every background load stays pending
        // until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView pages = main.findViewById(R.id.drawerlist1);
        // Each page call gives the click 100 ms of main-looper time, so History is left before any
        // of its loads have run.
        page(pages, 2);
        page(pages, 0);
        // A second of looper time runs anything the left page had delayed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Nothing keeps waiting for the page that was left before it showed.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis());

        // Left while its days load: the late result is dropped.
        page(pages, 2);
        // 500 ms lets History set up and queue its day load into loads before the page is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        page(pages, 0);
        // An indexed loop rereads size each pass, so work that a running load adds to the list is
        // run too, with no ConcurrentModificationException.
        for (int i = 0; i < loads.size(); i++) {
            loads.get(i).run();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // No CaldroidFragment sits in calendar_container after the late results, so nothing was
        // put back on the page that was left.
        assertEquals(null, calendar(main));
    }

    private static void page(ListView pages, int position) {
        pages.performItemClick(pages.getAdapter().getView(position, null, pages), position, position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps yesterday on the History calendar, a month back where it lies in the last one; returns its day dialog. */
    private static HistoryDialogFragment openYesterday(MainActivity main) {
        CaldroidFragment calendar = calendar(main);
        // Both months are 1-based; they differ only when yesterday falls in the previous month,
        // e.g. on the first day of a month.
        if (Date.getMonth(daysAgo(1)) != calendar.getMonth()) {
            calendar.getView().findViewById(R.id.calendar_left_arrow).performClick();
        }
        // Lets the month change and the grid build before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The pager position modulo 4 picks, among the four grid fragments the calendar holds, the
        // one showing now.
        DateGridFragment page = calendar.getFragments().get(calendar.getDateViewPager().getCurrentItem() % 4);
        GridView grid = page.getGridView();
        List<DateTime> days = ((CaldroidGridAdapter) grid.getAdapter()).getDatetimeList();
        // The grid also shows days of neighbouring months, so the cell index is found by matching
        // yesterday's DateTime, not taken from its day of month.
        int day = days.indexOf(on(days, daysAgo(1)));
        grid.performItemClick(grid.getAdapter().getView(day, null, grid), day, day);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by its tag; null if the tap showed none.
        return (HistoryDialogFragment) main.getSupportFragmentManager().findFragmentByTag("history dialog fragment");
    }

    private static CaldroidFragment calendar(MainActivity main) {
        // Null when History is not the current page, which the leave test checks for.
        return (CaldroidFragment) main.getSupportFragmentManager().findFragmentById(R.id.calendar_container);
    }

    private static String legendNames(ListView legend) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < legend.getAdapter().getCount(); i++) {
            // Each legend row is inflated afresh with a null convertView and read by its name
            // view.
            names.add(text(legend.getAdapter().getView(i, null, legend), R.id.history_legend_workout_name));
        }
        return names.toString();
    }

    private static int color(Map<DateTime, Drawable> backgrounds, String saved) {
        // A day without a background makes on() return null and get() return null, so the cast
        // value throws a NullPointerException.
        return ((ColorDrawable) backgrounds.get(on(backgrounds.keySet(), saved))).getColor();
    }

    /** The calendar's day for a saved date. */
    private static DateTime on(Collection<DateTime> days, String saved) {
        // Saved dates use slashes; date4j's DateTime reads the dashed yyyy-MM-dd form, and
        // isSameDayAs compares only the date part.
        DateTime wanted = new DateTime(saved.replace("/", "-"));
        for (DateTime day : days) {
            if (day.isSameDayAs(wanted)) {
                return day;
            }
        }
        return null;
    }

    /** Taps the row of the list that shows this text; false while it is not there. */
    static boolean pick(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows are read through android.R.id.text1; a row without it throws in text(), which
            // waitFor counts as not there yet.
            if (text.equals(text(row, android.R.id.text1))) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                // Runs the click's follow-up work before reporting success.
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
        }
        return false;
    }

    @Test
    public void pastDatesSaveSetsOnTheChosenDayForTheChosenUserInTheStoredUnit() throws Exception {
        logSets();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView pages = main.findViewById(R.id.drawerlist1);
        pages.performItemClick(pages.getAdapter().getView(2, null, pages), 2, 2);
        // The button exists once the History page has built its view.
        waitFor(() -> main.findViewById(R.id.enter_past_dates) != null);
        main.findViewById(R.id.enter_past_dates).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SavePastDatesActivity.class.getName(), intent.getComponent().getClassName());
        SavePastDatesActivity past = Robolectric.buildActivity(SavePastDatesActivity.class, intent).setup().get();
        // Ann is preselected, and save stays disabled until an exercise is chosen.
        assertEquals("Ann", ((Button) past.findViewById(R.id.selectUserButton)).getText().toString());
        assertTrue(!past.findViewById(R.id.button_save_set2).isEnabled());

        past.findViewById(R.id.selectUserButton).performClick();
        ListView users = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.swap_user_dialog_list);
        // Dialog rows exist as children only after a measure and layout; row 1 is Bob.
        users.measure(0, 0);
        users.layout(0, 0, 500, 1000);
        users.performItemClick(users.getChildAt(1), 1, 1);
        assertEquals("Bob", ((Button) past.findViewById(R.id.selectUserButton)).getText().toString());

        // No set of logSets falls on this day.
        String day = daysAgo(5);
        past.findViewById(R.id.selectDateButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The date fragment's view holds a DatePicker as child 0 and, as child 1 of its second
        // child, the control that confirms; updateDate wants a zero-based month, so
        // Date.getMonth's 1-based value is lowered by one.
        ViewGroup picker = (ViewGroup) past.getSupportFragmentManager().findFragmentByTag("SUBLIME_PICKER").getView();
        ((DatePicker) picker.getChildAt(0)).updateDate(Date.getYear(day), Date.getMonth(day) - 1, Date.getDayOfMonth(day));
        ((ViewGroup) picker.getChildAt(1)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The button shows the chosen day in display form, made by Date.savedToDisplay.
        assertEquals(Date.savedToDisplay(day), ((Button) past.findViewById(R.id.selectDateButton)).getText().toString());

        past.findViewById(R.id.selectExerciseButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment exercises = (DialogFragment) past.getSupportFragmentManager().findFragmentByTag("Exercise Picker Dialog");
        ListView choices = exercises.getDialog().findViewById(R.id.dialog_exercise_picker_list);
        // Category first, then exercise, each retried until its row is in the list.
        waitFor(() -> choices.getAdapter() != null && pick(choices, "My Legs"));
        waitFor(() -> pick(choices, "My Squat"));
        assertTrue(past.findViewById(R.id.button_save_set2).isEnabled());

        // Menu item 1 switches the screen to kilograms, as the weight label then reads with "kg".
        shadowOf(past).clickMenuItem(1);
        assertEquals(past.getString(R.string.weight_text, "kg"), text(past.getWindow().getDecorView(), R.id.weight_textview));
        ((EditText) past.findViewById(R.id.weight_input)).setText("50");
        ((EditText) past.findViewById(R.id.reps_input)).setText("5");
        ((EditText) past.findViewById(R.id.comment_edittext2)).setText("heavy");
        past.findViewById(R.id.button_save_set2).performClick();
        // The sets_saved counter counts sets saved on this screen.
        assertEquals("Sets saved: 1", text(past.getWindow().getDecorView(), R.id.sets_saved));

        // "_id DESC" puts the newest set first.
        Cursor saved = SetsDBUtils.getAllSetsForExerciseAndUserCursor("My Squat", "Bob", "_id DESC");
        saved.moveToFirst();
        assertEquals(day, saved.getString(saved.getColumnIndexOrThrow("date")));
        // Entered in kg but stored in pounds: 50 kg is read back as kgToLbs(50.0), within 0.001.
        assertEquals(GeneralUtils.kgToLbs(50.0), saved.getDouble(saved.getColumnIndexOrThrow("weight")), 0.001);
        assertEquals(5, saved.getInt(saved.getColumnIndexOrThrow("reps")));
        assertEquals("heavy", saved.getString(saved.getColumnIndexOrThrow("comment")));
        saved.close();

        // A comma is read as the decimal point. Back takes the input view and save away until the
        // exercise is picked again.
        ((EditText) past.findViewById(R.id.weight_input)).setText("52,5");
        // "52,5" is saved as 52.5 kg, so the stored weight is kgToLbs(52.5).
        past.findViewById(R.id.button_save_set2).performClick();
        saved = SetsDBUtils.getAllSetsForExerciseAndUserCursor("My Squat", "Bob", "_id DESC");
        saved.moveToFirst();
        assertEquals(GeneralUtils.kgToLbs(52.5), saved.getDouble(saved.getColumnIndexOrThrow("weight")), 0.001);
        saved.close();
        // Back here does not finish the activity; it leaves the save button disabled until an
        // exercise is picked again.
        past.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!past.isFinishing() && !past.findViewById(R.id.button_save_set2).isEnabled());
        past.findViewById(R.id.selectExerciseButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView again = ((DialogFragment) past.getSupportFragmentManager().findFragmentByTag("Exercise Picker Dialog")).getDialog().findViewById(R.id.dialog_exercise_picker_list);
        waitFor(() -> again.getAdapter() != null && pick(again, "My Legs"));
        waitFor(() -> pick(again, "My Squat"));
        assertTrue(past.findViewById(R.id.button_save_set2).isEnabled());
    }

    static String daysAgo(int days) {
        // Calendar.add on DAY_OF_MONTH rolls over month and year ends, and daysAgo(0) is today.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        // Locale.US keeps ASCII digits even when a test changes the default locale, as
        // WorkoutsTest does with Hebrew.
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(day.getTime());
    }

    @Test
    public void todayShowsACardAnExerciseWithItsSetsAndOpensThem() throws Exception {
        logSets();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView today = main.findViewById(R.id.today_list);
        // Ann's two exercises today, Bench and Run, give two cards.
        waitFor(() -> today.getAdapter() != null && today.getAdapter().getItemCount() == 2);
        // A RecyclerView makes view holders only after a measure and layout, which
        // findViewHolderForAdapterPosition needs.
        today.measure(0, 0);
        today.layout(0, 0, 1000, 3000);

        View bench = today.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("My Bench", text(bench, R.id.today_list_item_exercise));
        ListView benchSets = bench.findViewById(android.R.id.list);
        assertEquals(2, benchSets.getAdapter().getCount());
        View first = benchSets.getAdapter().getView(0, null, benchSets);
        // number strips " lbs" and parses what is left; 100 is compared with zero tolerance.
        assertEquals(100, number(text(first, R.id.today_list_item_weight), " lbs"), 0);
        assertEquals("5 " + main.getString(R.string.reps), text(first, R.id.today_list_item_reps));
        first.findViewById(R.id.today_comment).performClick();
        // The comment icon shows the set's comment in a dialog; the second bench set has an empty
        // comment and its icon is INVISIBLE.
        assertEquals("easy", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.INVISIBLE, benchSets.getAdapter().getView(1, null, benchSets).findViewById(R.id.today_comment).getVisibility());
        ListView runSets = today.findViewHolderForAdapterPosition(1).itemView.findViewById(android.R.id.list);
        View run = runSets.getAdapter().getView(0, null, runSets);
        // For a distance&time set the weight field shows miles and the reps field shows
        // secondsToTime(1200).
        assertEquals(3, number(text(run, R.id.today_list_item_weight), " mi."), 0);
        assertEquals(GeneralUtils.secondsToTime(1200), text(run, R.id.today_list_item_reps));

        // Tapping a weight&reps card opens AddSetsWeightsActivity for that exercise.
        bench.findViewById(R.id.today_cardview).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddSetsWeightsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("My Bench", intent.getStringExtra("exercise"));
        main.findViewById(R.id.fab).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoriesOrExercisesListActivity.class.getName(), intent.getComponent().getClassName());
        // The default -1 tells a missing "which" extra apart from 0.
        assertEquals(0, intent.getIntExtra("which", -1));
    }

    /** The number of a text that ends in this unit. */
    static double number(String text, String unit) {
        // A wrong unit fails with the text as the message; e.g. "100.0 lbs" with " lbs" parses
        // "100.0" to 100.0.
        assertTrue(text, text.endsWith(unit));
        return Double.parseDouble(text.substring(0, text.length() - unit.length()));
    }

    static String text(View row, int id) {
        // Throws if the row has no view with this id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
