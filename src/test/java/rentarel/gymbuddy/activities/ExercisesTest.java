/*
 * Covers the exercises screen reached from a category: its toolbar search, the add dialog, each of
 * the six long-press options, the records screen with its estimates and graph, and the screen that
 * deletes several exercises at once. Every test starts MainActivity with user "Ann". openCategory
 * walks the Exercises page to a category and builds ExercisesListActivity from the intent
 * MainActivity recorded, keeping the controller so later intents can be delivered. Data is seeded
 * through the utility classes before screens open, and lists are read through names(). Rows arrive
 * from a loader thread, so waitUntil polls while idling the main looper.
 */
package rentarel.gymbuddy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import rentarel.gymbuddy.PlayStoreHost;
import rentarel.gymbuddy.R;
import rentarel.gymbuddy.enums.ExerciseType;
import rentarel.gymbuddy.services.TimerService;
import rentarel.gymbuddy.utilities.ExercisesDBUtils;
import rentarel.gymbuddy.utilities.SetsDBUtils;
import rentarel.gymbuddy.utilities.UsersUtils;
import rentarel.gymbuddy.utilities.WorkoutsDBUtils;

/** The exercises of a category (Exercises page → a category), their records, and deleting several at once. */
@RunWith(RobolectricTestRunner.class)
public class ExercisesTest {

    private static final String BENCH = "Barbell Bench Press";

    private MainActivity main;
    /**
     * Kept so a test can deliver a new intent to the running screen, as the search test does.
     */
    private ActivityController<ExercisesListActivity> controller;
    private ExercisesListActivity exercises;
    /**
     * The exercise list of the screen opened last by openCategory; names() and longPressOption
     * read it.
     */
    private ListView list;

    @Before
    public void start() {
        PlayStoreHost.bindBilling();
        UsersUtils.addUser("Ann");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void aCategoryListsItsExercisesAndTheToolbarSearchFiltersThem() {
        openCategory("Chest");
        assertEquals("Chest", exercises.getSupportActionBar().getTitle());
        assertTrue(names().contains(BENCH));
        assertFalse(names().contains("Barbell Curl"));

        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "incline");
        // Delivers the search intent to the existing activity rather than building a new one. The
        // filter is expected to drop the bench press and leave six names, each containing
        // "Incline".
        controller.newIntent(search);
        waitUntil(() -> !names().contains(BENCH));
        assertEquals(6, names().size());
        assertTrue(names().stream().allMatch(name -> name.contains("Incline")));
    }

    @Test
    public void addFromTheButtonTakesNameCategoryAndTypeAndRefusesDuplicates() {
        openCategory("Chest");
        click(exercises.findViewById(R.id.exercises_fab));
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner category = add.findViewById(R.id.dialog_new_exercise_spinner_category);
        // The category spinner's items are cursors whose column 1 holds the name, and the spinner
        // starts on the category that was opened.
        assertEquals("Chest", ((Cursor) category.getSelectedItem()).getString(1));
        ((EditText) add.findViewById(R.id.dialog_new_exercise_edittext)).setText("Cable Fly");
        ((Spinner) add.findViewById(R.id.dialog_new_exercise_spinner_type)).setSelection(2);
        // Type spinner index 2 is expected to be stored as ExerciseType.Barbell.
        click(add.getButton(AlertDialog.BUTTON_POSITIVE));
        waitUntil(() -> names().contains("Cable Fly"));
        assertEquals("Chest", ExercisesDBUtils.getExerciseCategory("Cable Fly"));
        assertEquals(ExerciseType.Barbell.getValue(), ExercisesDBUtils.getExerciseType("Cable Fly"));

        click(exercises.findViewById(R.id.exercises_fab));
        add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.dialog_new_exercise_edittext)).setText(BENCH);
        // Reusing an existing name is refused with a toast and adds no second row.
        click(add.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(exercises.getString(R.string.exercise_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(1, names().stream().filter(BENCH::equals).count());
    }

    @Test
    public void deleteTakesItsWorkoutRowsAndUndoBringsTheExerciseBack() {
        WorkoutsDBUtils.addNewWorkoutForUser("Push", "Ann");
        // Push gets two rows, one of them the bench press; after the delete only the Push Up row
        // should remain.
        WorkoutsDBUtils.addExercise("Push", BENCH, 0);
        WorkoutsDBUtils.addExercise("Push", "Push Up", 0);
        openCategory("Chest");
        // The type is read before the delete so the test can check that undo restores it.
        String type = ExercisesDBUtils.getExerciseType(BENCH);
        // Option 0 deletes at once, with no confirmation, and offers an undo action on a snackbar.
        longPressOption(BENCH, 0);
        waitUntil(() -> !names().contains(BENCH));
        assertFalse(ExercisesDBUtils.exerciseExists(BENCH));
        assertEquals(1, count(WorkoutsDBUtils.getAllForWorkoutCursor("Push")));

        View undo = exercises.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals(exercises.getString(R.string.undo), ((TextView) undo).getText().toString());
        click(undo);
        waitUntil(() -> names().contains(BENCH));
        assertEquals(type, ExercisesDBUtils.getExerciseType(BENCH));
    }

    @Test
    public void renameIsRefusedWhileTheRestTimerRunsAndOtherwiseReachesSetsAndWorkouts() {
        SetsDBUtils.saveNewSet(BENCH, "Ann", "", daysAgo(0), "100", "5", "weight&reps", "");
        WorkoutsDBUtils.addNewWorkoutForUser("Push", "Ann");
        WorkoutsDBUtils.addExercise("Push", BENCH, 0);
        openCategory("Chest");
        // A created TimerService counts as a running rest timer. While it exists, rename is
        // refused with a toast; once it is destroyed, the second attempt opens the rename dialog.
        org.robolectric.android.controller.ServiceController<TimerService> timer =
                Robolectric.buildService(TimerService.class).create();
        longPressOption(BENCH, 1);
        assertEquals(exercises.getString(R.string.cannot_rename_exercise_timer), ShadowToast.getTextOfLatestToast());
        timer.destroy();

        longPressOption(BENCH, 1);
        android.app.AlertDialog rename = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.dialog_single_input_edittext);
        assertEquals(BENCH, name.getText().toString());
        name.setText("Flat Bench");
        click(rename.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        waitUntil(() -> names().contains("Flat Bench"));
        assertFalse(names().contains(BENCH));
        // The new name reaches both the set saved above and the Push workout row.
        assertEquals(1, count(SetsDBUtils.getAllSetsForExerciseAndUserCursor("Flat Bench", "Ann", null)));
        Cursor push = WorkoutsDBUtils.getAllForWorkoutCursor("Push");
        List<String> rows = new ArrayList<>();
        while (push.moveToNext())
            rows.add(push.getString(push.getColumnIndexOrThrow("exercise")));
        push.close();
        assertTrue(rows.contains("Flat Bench"));
    }

    @Test
    public void moveChangeTypeAndSetInfo() {
        openCategory("Chest");
        // Option 2 moves the exercise to another category chosen from a list, so it leaves the
        // Chest list.
        longPressOption(BENCH, 2);
        chooseItem("Back");
        waitUntil(() -> !names().contains(BENCH));
        assertEquals("Back", ExercisesDBUtils.getExerciseCategory(BENCH));

        // Reopened under Back, because each screen lists only one category.
        openCategory("Back");
        // Option 3 changes the type, chosen by its displayed value. Option 4 edits an info text
        // that the dialog shows again when it is reopened.
        longPressOption(BENCH, 3);
        chooseItem(ExerciseType.Time.getDisplayedValue());
        assertEquals(ExerciseType.Time.getValue(), ExercisesDBUtils.getExerciseType(BENCH));

        longPressOption(BENCH, 4);
        android.app.AlertDialog info = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) info.findViewById(R.id.dialog_single_input_edittext)).setText("Elbows in");
        click(info.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        longPressOption(BENCH, 4);
        info = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Elbows in", ((EditText) info.findViewById(R.id.dialog_single_input_edittext)).getText().toString());
    }

    @Test
    public void recordsEstimateFromTheLastDaysHeaviestSetAndGraphEachTimeFrame() {
        // Ann has two sets today, one 45 days ago, and one each 11 and 13 months ago. Bob's
        // heavier set must not count for Ann.
        SetsDBUtils.saveNewSet(BENCH, "Ann", "", daysAgo(0), "90", "12", "weight&reps", "");
        SetsDBUtils.saveNewSet(BENCH, "Ann", "", daysAgo(0), "100", "10", "weight&reps", "");
        SetsDBUtils.saveNewSet(BENCH, "Ann", "", daysAgo(45), "150", "3", "weight&reps", "");
        SetsDBUtils.saveNewSet(BENCH, "Ann", "", monthsAgo(11), "120", "1", "weight&reps", "");
        SetsDBUtils.saveNewSet(BENCH, "Ann", "", monthsAgo(13), "200", "1", "weight&reps", "");
        SetsDBUtils.saveNewSet(BENCH, "Bob", "", daysAgo(0), "300", "1", "weight&reps", "");
        openCategory("Chest");
        longPressOption(BENCH, 5);
        Intent graphs = shadowOf(exercises).getNextStartedActivity();
        assertEquals(RecordsActivity.class.getName(), graphs.getComponent().getClassName());
        RecordsActivity records = Robolectric.buildActivity(RecordsActivity.class, graphs).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BENCH, records.getSupportActionBar().getTitle());

        ListView estimates = records.findViewById(R.id.list);
        // Twelve estimate rows are expected. The numbers fit weight × (1 + reps / 30) on today's
        // heaviest set: 100 × (1 + 10/30) = 133.33 for 1RM, and 133.33 / (1 + 10/30) = 100.00 for
        // 10RM. The 90 × 12 set would have given 126.
        assertEquals(12, estimates.getAdapter().getCount());
        assertEquals("1RM 133.33 lbs", estimate(estimates, 0));
        assertEquals("10RM 100.00 lbs", estimate(estimates, 9));

        ((ViewPager) records.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        LineChart chart = records.findViewById(R.id.chart);
        // The weight graph opens on a frame holding only today's sets, and shows a single point of
        // 100, the heavier of today's two weights.
        assertEquals(List.of(100f), points(chart));
        int[] frames = {R.id.graph_three_months, R.id.graph_six_month, R.id.graph_one_year, R.id.graph_all};
        // Points per frame: three and six months add the 45-day set (2), one year adds the
        // 11-month set (3), and all adds the 13-month set (4).
        int[] counts = {2, 2, 3, 4};
        for (int i = 0; i < frames.length; i++) {
            click(records.findViewById(frames[i]));
            assertEquals(counts[i], points(chart).size());
        }
        click(records.findViewById(R.id.graph_rep_max));
        // The rep-max graph applies the same formula per day, oldest first: 200 × (1 + 1/30) =
        // 206.67, 120 → 124, 150 × (1 + 3/30) = 165, then today's 133.33.
        assertEquals(List.of(206.67f, 124f, 165f, 133.33f), points(chart));
    }

    @Test
    public void deleteSeveralTicksExercisesOfACategoryAndTakesTheirWorkoutRows() {
        WorkoutsDBUtils.addNewWorkoutForUser("Push", "Ann");
        WorkoutsDBUtils.addExercise("Push", BENCH, 0);
        WorkoutsDBUtils.addExercise("Push", "Push Up", 0);
        // The main button's action (no trigger in the app) gives the intent that opens the screen.
        main.findViewById(R.id.fab_delete_ex).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(main.getPackageName(), intent.getComponent().getPackageName());
        // The controller is kept so the screen can be paused and resumed near the end.
        ActivityController<DeleteExercisesActivity> deleting = Robolectric.buildActivity(DeleteExercisesActivity.class, intent).setup();
        DeleteExercisesActivity delete = deleting.get();
        Spinner categories = delete.findViewById(R.id.delete_exercise_spinner);
        ListView ticks = delete.findViewById(R.id.delete_exercise_list);
        waitUntil(() -> ticks.getAdapter() != null);
        // Selects Chest by matching column 1 of each spinner cursor. Waiting for the bench press
        // as row 0 then confirms that the Chest list has loaded.
        for (int i = 0; i < categories.getAdapter().getCount(); i++)
            if (((Cursor) categories.getAdapter().getItem(i)).getString(1).equals("Chest"))
                categories.setSelection(i);
        waitUntil(() -> ticks.getChildCount() > 0 && rowText(ticks, 0).equals(BENCH));

        tick(delete, BENCH);
        tick(delete, "Cable Incline Fly");
        tick(delete, "Cable Cross Over");
        // Ticking Cable Cross Over twice leaves it unticked, so only the first two exercises are
        // deleted.
        tick(delete, "Cable Cross Over");
        confirmDelete(delete);
        assertFalse(ExercisesDBUtils.exerciseExists(BENCH));
        assertFalse(ExercisesDBUtils.exerciseExists("Cable Incline Fly"));
        assertTrue(ExercisesDBUtils.exerciseExists("Cable Cross Over"));
        // Deleted exercises take their workout rows with them, leaving Push with only its Push Up
        // row.
        assertEquals(1, count(WorkoutsDBUtils.getAllForWorkoutCursor("Push")));

        // Waits for the reload after the delete before ticking again, because the rows shift.
        waitUntil(() -> !rowText(ticks, 0).equals(BENCH));
        tick(delete, "Cable Cross Over");
        confirmDelete(delete);
        assertFalse(ExercisesDBUtils.exerciseExists("Cable Cross Over"));

        // Leaving the screen briefly unticks the boxes, and what is no longer ticked stays.
        waitUntil(() -> !rowText(ticks, 0).equals("Cable Cross Over"));
        String kept = rowText(ticks, 0);
        tick(delete, kept);
        deleting.pause().resume();
        // Waits for the reload started by the resume and for row 0 to show unticked, then confirms
        // with nothing ticked.
        waitUntil(() -> !LoaderManager.getInstance(delete).hasRunningLoaders() && !ticked(ticks, 0));
        confirmDelete(delete);
        assertTrue(ExercisesDBUtils.exerciseExists(kept));
    }

    private static void confirmDelete(DeleteExercisesActivity delete) {
        ViewGroup screen = (ViewGroup) delete.findViewById(R.id.delete_exercise_list).getParent();
        // The delete button is taken to be the last child of the list's parent. The confirmation
        // must show the sure_delete_exercises text before it is accepted.
        click(screen.getChildAt(screen.getChildCount() - 1));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(delete.getString(R.string.sure_delete_exercises),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Taps the row on the screen, then waits for the list to be reloaded with its new tick. */
    private static void tick(DeleteExercisesActivity delete, String exercise) {
        ListView ticks = delete.findViewById(R.id.delete_exercise_list);
        // Only the list's current children are searched, so the exercise must be on screen. A name
        // that is not found fails the test with that name as the message.
        for (int i = 0; i < ticks.getChildCount(); i++) {
            if (rowText(ticks, i).equals(exercise)) {
                int row = i;
                // The expected state is the opposite of what the box shows before the tap.
                boolean ticked = !ticked(ticks, row);
                ticks.performItemClick(ticks.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                // A reload begun before this tick was stored shows the old tick until the next one.
                waitUntil(() -> !LoaderManager.getInstance(delete).hasRunningLoaders() && ticked(ticks, row) == ticked);
                return;
            }
        }
        throw new AssertionError(exercise);
    }

    private static boolean ticked(ListView ticks, int row) {
        return ((CheckBox) ticks.getChildAt(row).findViewById(R.id.delete_checkbox)).isChecked();
    }

    private static String rowText(ListView ticks, int row) {
        return ((TextView) ticks.getChildAt(row).findViewById(R.id.delete_text)).getText().toString();
    }

    /** Exercises page → taps the category → the exercises screen it starts. */
    private void openCategory(String category) {
        ListView pages = main.findViewById(R.id.drawerlist1);
        pages.performItemClick(pages.getAdapter().getView(1, null, pages), 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ListView categories = main.findViewById(R.id.exercise_tab_list);
        waitUntil(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 0);
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            if (((TextView) categories.getAdapter().getView(i, null, categories)).getText().toString().equals(category))
                categories.performItemClick(categories.getAdapter().getView(i, null, categories), i, i);
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ExercisesListActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(ExercisesListActivity.class, intent).setup();
        exercises = controller.get();
        list = exercises.findViewById(R.id.exercise_tab_list);
        waitUntil(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        return names;
    }

    private void longPressOption(String exercise, int option) {
        int position = names().indexOf(exercise);
        View row = list.getAdapter().getView(position, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        android.app.AlertDialog options = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Every exercise menu must have six options. By how these tests use them: 0 delete, 1
        // rename, 2 move, 3 type, 4 info and 5 records.
        assertEquals(6, options.getListView().getAdapter().getCount());
        ListView items = options.getListView();
        items.performItemClick(items.getAdapter().getView(option, null, items), option, option);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void chooseItem(String text) {
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (items.getAdapter().getItem(i).toString().equals(text))
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String estimate(ListView estimates, int position) {
        View row = estimates.getAdapter().getView(position, null, estimates);
        // A row's text is its number view and its value view joined by a space, for example "1RM
        // 133.33 lbs".
        return ((TextView) row.findViewById(R.id.list_item_estimated_reps_number)).getText() + " "
                + ((TextView) row.findViewById(R.id.list_item_estimated_reps_value)).getText();
    }

    /** The y values the chart stand-in was given, oldest first. */
    private static List<Float> points(LineChart chart) {
        // Reads the chart's private data field by reflection and takes its single data set.
        LineData data = ReflectionHelpers.getField(chart, "data");
        List<Float> ys = new ArrayList<>();
        for (Entry entry : data.getDataSet().getEntries())
            ys.add(Math.round(entry.getY() * 100) / 100f);
        return ys;
    }

    private static String daysAgo(int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, -days);
        // Dates are saved as yyyy/MM/dd text in the US locale, counted back from the current day.
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(date.getTime());
    }

    private static String monthsAgo(int months) {
        Calendar date = Calendar.getInstance();
        // Steps back whole calendar months, so 11 and 13 months fall on either side of the
        // one-year frame.
        date.add(Calendar.MONTH, -months);
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(date.getTime());
    }

    private static int count(Cursor cursor) {
        // Takes the row count and closes the cursor, so callers can pass a fresh query inline.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The lists load on a loader thread; this waits for what the test expects to arrive. */
    private static void waitUntil(java.util.function.BooleanSupplier condition) {
        // Tries at most 300 rounds of 10 ms, about 3 s, and the final check fails the test if the
        // condition still does not hold.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes an unchecked exception, so the lambdas and tests that call
                // this need no throws clause.
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
