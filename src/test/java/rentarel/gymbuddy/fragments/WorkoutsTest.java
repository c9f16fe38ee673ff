/*
 * Robolectric tests for workouts: the Workouts page in MainActivity (drawer row 3) and
 * EditWorkoutActivity, checked both on screen and in the rows stored through WorkoutsDBUtils.
 * Tests create workouts through the fab dialog or directly in the database, then act with clicks,
 * long-press menus and hand-built MotionEvent sequences for taps, swipes and drags. rows() turns
 * each stored row into "exercise sets superset/group/position" and shown() turns the edit list
 * into names joined by "+", so superset changes compare as plain strings. waitFor, also used by
 * TodayHistoryTest, idles the main looper until a check passes, because lists load off the main
 * thread. The started workout's static state is cleared after each test.
 */
package rentarel.gymbuddy.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import com.mobeta.android.dslv.DragSortListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rentarel.gymbuddy.PlayStoreHost;
import rentarel.gymbuddy.R;
import rentarel.gymbuddy.activities.AddSetsWeightsActivity;
import rentarel.gymbuddy.activities.EditWorkoutActivity;
import rentarel.gymbuddy.activities.MainActivity;
import rentarel.gymbuddy.dialogs.DialogExercisePicker;
import rentarel.gymbuddy.objects.EditWorkoutItem;
import rentarel.gymbuddy.objects.EditWorkoutItemSuperset;
import rentarel.gymbuddy.objects.Workout;
import rentarel.gymbuddy.utilities.CategoriesDBUtils;
import rentarel.gymbuddy.utilities.ExercisesDBUtils;
import rentarel.gymbuddy.utilities.UsersUtils;
import rentarel.gymbuddy.utilities.WorkoutsDBUtils;

@RunWith(RobolectricTestRunner.class)
public class WorkoutsTest {

    @Before
    public void bindBilling() {
        PlayStoreHost.bindBilling();
    }

    /** A started workout is kept in static state that outlives a test. */
    @After
    public void finishWorkout() {
        Workout.finishWorkout();
    }

    @Test
    public void workoutsPageCreatesRenamesSetsInfoDeletesAndUndoes() throws Exception {
        UsersUtils.addUser("Ann");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // openWorkouts clicks drawer row 3 and gives the page 700 ms to appear.
        RecyclerView list = openWorkouts(main);
        // With no workouts the empty view is shown.
        waitFor(() -> list.getAdapter() != null && main.findViewById(R.id.workouts_empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.workouts_empty_view).getVisibility());

        createWorkout(main, "Push");
        createWorkout(main, "Legs");
        loaded(list, 2);
        // Legs, created after Push, comes first.
        assertEquals("Legs", name(list, 0));

        // Option 0 renames; the dialog's input starts with the current name.
        longPress(list, 0, 0);
        android.app.AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        EditText newName = rename.findViewById(R.id.dialog_single_input_edittext);
        assertEquals("Legs", newName.getText().toString());
        newName.setText("Leg Day");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // loaded lays the list out again, so the view holder shows the new name.
        waitFor(() -> "Leg Day".equals(name(loaded(list, 2), 0)));

        // Option 3 sets the info of Push at position 1; opening it again shows the saved text.
        longPress(list, 1, 3);
        android.app.AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) info.findViewById(R.id.dialog_single_input_edittext)).setText("Bench first");
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        longPress(list, 1, 3);
        assertEquals("Bench first", ((EditText) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(R.id.dialog_single_input_edittext)).getText().toString());

        // Option 1 deletes Leg Day, leaving Push alone at position 0.
        longPress(list, 0, 1);
        loaded(list, 1);
        assertEquals("Push", name(list, 0));
        // The delete's Snackbar action, found by Material's id; undo brings Leg Day back at
        // position 0.
        View undo = main.findViewById(com.google.android.material.R.id.snackbar_action);
        undo.performClick();
        waitFor(() -> "Leg Day".equals(name(loaded(list, 2), 0)));
    }

    @Test
    public void workoutsLeftBeforeTheyShowLeaveNothingWaiting() {
        UsersUtils.addUser("Ann");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView pages = main.findViewById(R.id.drawerlist1);
        // Page 3 is opened and left after 50 ms of looper time, before it finishes showing.
        for (int page : new int[] {3, 0}) {
            pages.performItemClick(pages.getAdapter().getView(page, null, pages), page, page);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Passes when no task is scheduled later than the current clock, so the left page keeps no
        // delayed work queued.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis());
    }

    @Test
    public void editAddsExercisesThroughThePickerRefusesARepeatAndSetsTheSets() throws Exception {
        UsersUtils.addUser("Ann");
        CategoriesDBUtils.saveNewCategory("My Legs");
        // Two exercises in one user-made category, which the picker shows after the category is
        // picked.
        for (String exercise : new String[]{"Squat", "Lunge"}) {
            ExercisesDBUtils.addNewExercise(exercise, "My Legs", "weight&reps");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openWorkouts(main);
        createWorkout(main, "Legs");
        // Tapping the workout row's linearLayout opens EditWorkoutActivity, which is then built
        // from that intent.
        loaded(list, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.linearLayout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EditWorkoutActivity.class.getName(), intent.getComponent().getClassName());
        EditWorkoutActivity edit = Robolectric.buildActivity(EditWorkoutActivity.class, intent).setup().get();
        assertEquals("Legs", edit.getSupportActionBar().getTitle());

        // The fab shows the exercise picker under the tag "Exercise Picker Dialog".
        edit.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogExercisePicker picker = (DialogExercisePicker) edit.getSupportFragmentManager().findFragmentByTag("Exercise Picker Dialog");
        ListView pickList = picker.getDialog().findViewById(R.id.dialog_exercise_picker_list);
        waitFor(() -> pickList.getAdapter() != null);
        // This pick throws if the row is missing, unlike TodayHistoryTest.pick, which returns
        // false.
        pick(pickList, "My Legs");
        waitFor(() -> pickList.getAdapter().getCount() == 2);
        DragSortListView exercises = edit.findViewById(R.id.edit_workout_list);
        // After Squat one row, after Lunge two; the second Squat is refused, the count stays 2,
        // and the wait ends on the toast instead.
        for (String exercise : new String[]{"Squat", "Lunge", "Squat"}) {
            pick(pickList, exercise);
            waitFor(() -> exercises.getAdapter().getCount() == (exercise.equals("Lunge") ? 2 : 1)
                    || ShadowToast.getTextOfLatestToast() != null);
        }
        // The toast names the refused exercise through already_in_workout.
        assertEquals(edit.getString(R.string.already_in_workout, "Squat"), ShadowToast.getTextOfLatestToast());
        assertEquals(2, exercises.getAdapter().getCount());
        ((android.app.AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button closes the picker.
        shadowOf(Looper.getMainLooper()).idle();

        // Tap the first row's text: the sets dialog, one more set.
        View first = exercises.getChildAt(0);
        // tap() adds a one-pixel move between down and up, which must still open the sets dialog.
        tap(first.findViewById(R.id.text_container));
        AlertDialog sets = (AlertDialog) ShadowDialog.getLatestDialog();
        // Two increments take the row from 1 set to 3.
        sets.findViewById(R.id.sets_increment).performClick();
        sets.findViewById(R.id.sets_increment).performClick();
        sets.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "3".equals(text(exercises.getChildAt(0), R.id.list_item_edit_workout_sets)));
        // Tap the second row's sets number: the number picker.
        exercises.getChildAt(1).findViewById(R.id.list_item_edit_workout_sets).performClick();
        AlertDialog numberDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) numberDialog.findViewById(R.id.sets_number_picker)).setValue(5);
        // The sets number becomes the picker's value, 5, on the second row, Lunge.
        numberDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "5".equals(text(exercises.getChildAt(1), R.id.list_item_edit_workout_sets)));
        assertEquals("Lunge", text(exercises.getChildAt(1), R.id.list_item_edit_workout_exercise));
    }

    /** Taps the row of the picker's list that shows this text. */
    private static void pick(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The picker's rows are TextViews themselves.
            if (((TextView) row).getText().toString().equals(text)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        // Fails at once instead of leaving a later wait to time out.
        throw new AssertionError(text + " not in the list");
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down at (10, 10), a one-pixel move at 20 ms, up at 50 ms, then the looper runs what the
        // tap posted.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 11, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        // Throws if the row has no view with this id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void editMakesExtendsAndUndoesSupersetsAndSwipesExercisesAway() throws Exception {
        // Four plain rows for Ann: Squat, Lunge, Calf, Curl.
        legsOfFour();
        EditWorkoutActivity edit = Robolectric.buildActivity(EditWorkoutActivity.class,
                new Intent().putExtra("workout", "Legs")).setup().get();
        DragSortListView list = edit.findViewById(R.id.edit_workout_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

        // The superset icon on a row joins it with the row below; tapped on the new superset it
        // adds Calf as well.
        list.getChildAt(0).findViewById(R.id.superset_icon).performClick();
        waitFor(() -> shown(list).equals("[Squat+Lunge, Calf, Curl]"));
        list.getChildAt(0).findViewById(R.id.superset_icon).performClick();
        waitFor(() -> shown(list).equals("[Squat+Lunge+Calf, Curl]"));
        // Superset members are stored as 1/group/position with group 0 and positions 0 to 2; Curl,
        // outside any superset, has null group and position.
        assertEquals("[Squat 1 1/0/0, Lunge 1 1/0/1, Calf 1 1/0/2, Curl 1 0/null/null]", rows("Legs", "Ann").toString());
        // A tap with no move between down and up opens the sets dialog, in a superset or not.
        assertEquals("Lunge", tappedSets(superset(list, 0, 1).findViewById(R.id.text_container)));
        // A row outside a superset opens the same dialog from a tap on its text.
        assertEquals("Curl", tappedSets(list.getChildAt(1).findViewById(R.id.text_container)));

        // Calf swiped toward the end leaves the superset, Lunge swiped toward the start is removed.
        swipe(superset(list, 0, 2), 400);
        waitFor(() -> shown(list).equals("[Squat+Lunge, Calf, Curl]"));
        swipe(superset(list, 0, 1), -400);
        waitFor(() -> shown(list).equals("[Squat, Calf, Curl]"));
        // Dragged toward the end the row does not follow, and nothing is removed.
        swipe(list.getChildAt(2).findViewById(R.id.swipe_view), 400);
        // Still three rows: Squat, Calf and Curl.
        assertEquals(3, rows("Legs", "Ann").size());
        swipe(list.getChildAt(2).findViewById(R.id.swipe_view), -400);
        // A leftward swipe on a plain row removes it.
        waitFor(() -> shown(list).equals("[Squat, Calf]"));
        // A superset left with one member is dissolved, and its row stores -1 as group and
        // position, not null.
        assertEquals("[Squat 1 0/-1/-1, Calf 1 0/-1/-1]", rows("Legs", "Ann").toString());

        // Calf dragged by its handle above Squat.
        View handle = list.getChildAt(1).findViewById(R.id.drag_handle);
        // The events go to the decor view, so the handle's centre is taken in screen coordinates.
        int[] at = new int[2];
        handle.getLocationOnScreen(at);
        int x = at[0] + handle.getWidth() / 2;
        int y = at[1] + handle.getHeight() / 2;
        View screen = edit.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, each one eighth of the handle's height further up, end 1.25 handle heights
        // above the start; 20 ms of idle after each lets the list follow the drag.
        for (int i = 1; i <= 10; i++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, x, y - i * handle.getHeight() / 8, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, x, y - 10 * handle.getHeight() / 8, 0));
        // The drop animates frame by frame, each frame posting the next at once.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            // Each task is followed by 16 ms of clock time, so 40 steps give the animation 640 ms
            // to finish.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        }
        waitFor(() -> shown(list).equals("[Calf, Squat]"));
        // The new order is stored too, Calf before Squat.
        assertEquals("[Calf 1 0/-1/-1, Squat 1 0/-1/-1]", rows("Legs", "Ann").toString());
    }

    /** Ann's workout Legs of Squat, Lunge, Calf and Curl, none in a superset. */
    private static void legsOfFour() {
        UsersUtils.addUser("Ann");
        // The workout gets four exercises, each added with 0 as its third argument.
        WorkoutsDBUtils.addNewWorkout("Legs");
        for (String exercise : new String[]{"Squat", "Lunge", "Calf", "Curl"}) {
            WorkoutsDBUtils.addExercise("Legs", exercise, 0);
        }
    }

    /** Taps a row's text without a move in between; returns the exercise that the sets dialog names. */
    private static String tappedSets(View text) {
        long now = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The sets dialog's message is the exercise name.
        String exercise = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Closed so it does not stay over the list for the swipes that follow.
        dialog.dismiss();
        return exercise;
    }

    @Test
    public void editMergesTwoSupersetsAndUnsupersetsRightToLeft() throws Exception {
        legsOfFour();
        Locale locale = Locale.getDefault();
        // A right-to-left language; the finally block puts the old default back so later tests
        // keep it.
        Locale.setDefault(Locale.forLanguageTag("he"));
        try {
            EditWorkoutActivity edit = Robolectric.buildActivity(EditWorkoutActivity.class,
                    new Intent().putExtra("workout", "Legs")).setup().get();
            DragSortListView list = edit.findViewById(R.id.edit_workout_list);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
            // Row 0 joins Squat and Lunge; then row 1 joins Calf and Curl; then row 0 merges the
            // two supersets into one of four.
            list.getChildAt(0).findViewById(R.id.superset_icon).performClick();
            waitFor(() -> shown(list).equals("[Squat+Lunge, Calf, Curl]"));
            list.getChildAt(1).findViewById(R.id.superset_icon).performClick();
            waitFor(() -> shown(list).equals("[Squat+Lunge, Calf+Curl]"));
            list.getChildAt(0).findViewById(R.id.superset_icon).performClick();
            waitFor(() -> shown(list).equals("[Squat+Lunge+Calf+Curl]"));
            // One group, 0, with positions 0 to 3 in list order.
            assertEquals("[Squat 1 1/0/0, Lunge 1 1/0/1, Calf 1 1/0/2, Curl 1 1/0/3]", rows("Legs", "Ann").toString());

            // Right to left, a drag to the left takes the exercise out, and the row slides out leftward.
            View curl = superset(list, 0, 3);
            swipe(curl, -400);
            // Having slid fully out, the row's left margin is at or past minus the screen width.
            int width = edit.getResources().getDisplayMetrics().widthPixels;
            assertTrue(((ViewGroup.MarginLayoutParams) curl.getLayoutParams()).leftMargin <= -width);
            waitFor(() -> shown(list).equals("[Squat+Lunge+Calf, Curl]"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void editPutsAnExerciseAboveASupersetInItAndLeavesAnotherUsersCopy() throws Exception {
        UsersUtils.addUser("Bob");
        UsersUtils.addUser("Ann");
        WorkoutsDBUtils.addNewWorkout("Legs");
        WorkoutsDBUtils.addExercise("Legs", "Lunge", 0);
        WorkoutsDBUtils.addSupersetExercise("Legs", "Squat", 1, 0, 0);
        WorkoutsDBUtils.addSupersetExercise("Legs", "Calf", 1, 0, 1);
        // Bob has his own copy of the Squat and Calf superset.
        WorkoutsDBUtils.copySupersetExerciseForUser("Legs", "Squat", 1, 1, 0, 0, "Bob");
        WorkoutsDBUtils.copySupersetExerciseForUser("Legs", "Calf", 1, 1, 0, 1, "Bob");
        EditWorkoutActivity edit = Robolectric.buildActivity(EditWorkoutActivity.class,
                new Intent().putExtra("workout", "Legs")).setup().get();
        DragSortListView list = edit.findViewById(R.id.edit_workout_list);
        waitFor(() -> list.getAdapter() != null && shown(list).equals("[Lunge, Squat+Calf]"));
        // Lunge's icon joins it with the superset below, and it enters that superset at position
        // 0.
        list.getChildAt(0).findViewById(R.id.superset_icon).performClick();
        waitFor(() -> shown(list).equals("[Lunge+Squat+Calf]"));
        assertEquals("[Lunge 1 1/0/0, Squat 1 1/0/1, Calf 1 1/0/2]", rows("Legs", "Ann").toString());
        // Only Ann's rows change; Bob's copy keeps its two members at positions 0 and 1.
        assertEquals("[Squat 1 1/0/0, Calf 1 1/0/1]", rows("Legs", "Bob").toString());
    }

    /** The edit list as shown: supersets as their exercises joined by +. */
    private static String shown(DragSortListView list) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Superset items report their members' names, joined with "+".
            EditWorkoutItem item = (EditWorkoutItem) list.getAdapter().getItem(i);
            String name = item.getName();
            if (item instanceof EditWorkoutItemSuperset) {
                List<String> names = new ArrayList<>();
                for (EditWorkoutItem inner : ((EditWorkoutItemSuperset) item).getItems()) {
                    names.add(inner.getName());
                }
                name = String.join("+", names);
            }
            shown.add(name);
        }
        return shown.toString();
    }

    /** The swipe view of one exercise inside the superset at this row. */
    private static View superset(DragSortListView list, int row, int item) {
        // A superset row holds an inner ListView; its rows use swipeView, while plain rows use
        // swipe_view.
        ListView inner = list.getChildAt(row).findViewById(R.id.listview);
        return inner.getChildAt(item).findViewById(R.id.swipeView);
    }

    private static void swipe(View view, int distance) {
        long now = SystemClock.uptimeMillis();
        // Down at x = 500, then a move and an up at 500 + distance within 40 ms at a fixed height;
        // 600 ms of looper time follow for the slide animation.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 500 + distance, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 500 + distance, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void editShowsTheInfoAndStartsTheWorkoutOnItsFirstExercise() throws Exception {
        UsersUtils.addUser("Ann");
        ExercisesDBUtils.addNewExercise("My Squat", "Legs", "weight&reps");
        ExercisesDBUtils.addNewExercise("My Jump", "Legs", "reps");
        WorkoutsDBUtils.addNewWorkout("Legs");
        WorkoutsDBUtils.addSupersetExercise("Legs", "My Squat", 1, 0, 0);
        WorkoutsDBUtils.addSupersetExercise("Legs", "My Jump", 1, 0, 1);
        WorkoutsDBUtils.addExercise("Legs", "My Lunge", 0);
        // Squat gets four sets.
        WorkoutsDBUtils.updateNumberSets("Legs", "My Squat", 4);
        WorkoutsDBUtils.setWorkoutInfo("Legs", "Slow and deep");
        EditWorkoutActivity edit = Robolectric.buildActivity(EditWorkoutActivity.class,
                new Intent().putExtra("workout", "Legs")).setup().get();
        DragSortListView list = edit.findViewById(R.id.edit_workout_list);
        waitFor(() -> list.getAdapter() != null && shown(list).equals("[My Squat+My Jump, My Lunge]"));

        ((View) edit.findViewById(R.id.edit_workout_toolbar)).performClick();
        // The toolbar tap shows the name, a blank line and the info.
        assertEquals("Legs\n\nSlow and deep", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Starting the workout finishes the edit screen and opens the first exercise, My Squat,
        // first in the superset.
        shadowOf(edit).clickMenuItem(R.id.start_workout);
        Intent intent = shadowOf(edit).getNextStartedActivity();
        assertTrue(edit.isFinishing());
        assertEquals(AddSetsWeightsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("My Squat", intent.getStringExtra("exercise"));
        AddSetsWeightsActivity sets = Robolectric.buildActivity(AddSetsWeightsActivity.class, intent).setup().get();
        assertEquals(sets.getString(R.string.workout_progress, "Legs", 1, 3, 0, 4),
                ((TextView) sets.findViewById(R.id.workout_text)).getText().toString());
        // The started workout sits in Workout's static state, which finishWorkout clears after
        // each test.
        assertTrue(Workout.isSuperset());
    }

    @Test
    public void copyCarriesTheExercisesSetsAndSupersetsInOrder() throws Exception {
        UsersUtils.addUser("Bob");
        UsersUtils.addUser("Ann");
        // The activity exists before the workout does; the Workouts page, opened later, loads it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WorkoutsDBUtils.addNewWorkout("Legs");
        for (String exercise : new String[]{"Squat", "Lunge", "Calf", "Curl"}) {
            WorkoutsDBUtils.addExercise("Legs", exercise, 0);
        }
        WorkoutsDBUtils.updateNumberSets("Legs", "Squat", 5);
        // Calf dragged above Lunge, then made a superset with Squat.
        int[] ids = ids("Legs");
        WorkoutsDBUtils.updateExerciseWithId(ids[2], 2, 1);
        WorkoutsDBUtils.updateExerciseWithId(ids[1], 3, 1);
        WorkoutsDBUtils.updateExerciseSuperset(ids[0], true, 0, 0);
        WorkoutsDBUtils.updateExerciseSuperset(ids[2], true, 1, 0);
        List<String> ann = rows("Legs", "Ann");
        // Ann's rows in edit-screen order: the Squat and Calf superset as group 0, then Lunge and
        // Curl unsupersetted.
        assertEquals("[Squat 5 1/0/0, Calf 1 1/0/1, Lunge 1 0/null/null, Curl 1 0/null/null]", ann.toString());

        RecyclerView list = loaded(openWorkouts(main), 1);
        // Option 2 copies; the first row of its user list is Bob, with a checkbox.
        longPress(list, 0, 2);
        android.app.AlertDialog copy = ShadowAlertDialog.getLatestAlertDialog();
        ListView users = copy.findViewById(R.id.listview);
        CheckBox bob = users.getAdapter().getView(0, null, users).findViewById(R.id.checkbox);
        assertEquals("Bob", bob.getText().toString());
        bob.setChecked(true);
        copy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Bob's rows match Ann's string for string: order, sets and superset fields.
        assertEquals(ann, rows("Legs", "Bob"));
        assertEquals(1, WorkoutsDBUtils.getAllWorkoutForUser("Bob").size());
    }

    @Test
    public void firstStartTurnsAnOldFormatSupersetIntoOneRowAnExercise() {
        UsersUtils.addUser("Ann");
        WorkoutsDBUtils.addNewWorkout("Arms");
        WorkoutsDBUtils.addExercise("Arms", "Row", 0);
        // An old-format superset is one row whose name joins exercises with a newline and whose
        // third argument is 1.
        WorkoutsDBUtils.addExercise("Arms", "Curl\nDip", 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Starting MainActivity splits it into Curl and Dip, stored as group 1 with positions 1
        // and 2.
        assertEquals("[Row 1 0/null/null, Curl 1 1/1/1, Dip 1 1/1/2]", rows("Arms", "Ann").toString());
    }

    /** A workout's rows in the order the edit screen shows them: exercise, sets, superset/group/position. */
    private static List<String> rows(String workout, String user) {
        List<String> rows = new ArrayList<>();
        Cursor c = WorkoutsDBUtils.getExercisesForWorkoutAndUser(workout, user);
        // moveToNext starts from before the first row; a null group or position is read by
        // getString as null and printed as "null".
        while (c.moveToNext()) {
            rows.add(c.getString(c.getColumnIndex("exercise")) + " " + c.getInt(c.getColumnIndex("number_sets")) + " "
                    + c.getInt(c.getColumnIndex("is_superset")) + "/" + c.getString(c.getColumnIndex("superset_group"))
                    + "/" + c.getString(c.getColumnIndex("superset_position")));
        }
        // Closing the cursor frees it before the next query.
        c.close();
        return rows;
    }

    private static int[] ids(String workout) {
        Cursor c = WorkoutsDBUtils.getAllForWorkoutCursor(workout);
        int[] ids = new int[c.getCount()];
        while (c.moveToNext()) {
            // Filled by cursor position, so the array keeps the cursor's row order.
            ids[c.getPosition()] = c.getInt(c.getColumnIndex("_id"));
        }
        c.close();
        return ids;
    }

    static void createWorkout(MainActivity main, String name) {
        // The fab on the Workouts page opens the name dialog; confirming creates the workout.
        main.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.dialog_single_input_edittext)).setText(name);
        create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses a workout and picks rename (0), delete (1), copy (2) or set info (3). */
    static void longPress(RecyclerView list, int position, int option) {
        // Needs a laid-out list (see loaded); without a view holder at this position this throws a
        // NullPointerException.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.linearLayout).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        shadowOf(Looper.getMainLooper()).idle();
    }

    interface Check {
        /**
         * Unlike BooleanSupplier, a check may throw checked exceptions.
         */
        boolean ok() throws Exception;
    }

    /** Loaders answer from a background thread; this runs the main looper on until the check holds. */
    static void waitFor(Check check) throws Exception {
        // Up to 1000 rounds of 10 ms looper time plus 10 ms of real sleep, so background threads
        // can finish; an assertion or runtime exception counts as not ready yet.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                if (check.ok()) {
                    return;
                }
            } catch (AssertionError | RuntimeException e) {
                // not there yet
            }
            Thread.sleep(10);
        }
        // The last check runs outside the catch, so its failure is reported.
        assertTrue(check.ok());
    }

    static RecyclerView openWorkouts(MainActivity main) {
        // Runs MainActivity's pending work before the drawer is used.
        shadowOf(Looper.getMainLooper()).idle();
        ListView pages = main.findViewById(R.id.drawerlist1);
        pages.performItemClick(pages.getAdapter().getView(3, null, pages), 3, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        RecyclerView list = main.findViewById(R.id.workouts_list);
        return list;
    }

    static RecyclerView loaded(RecyclerView list, int count) throws Exception {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // A 1000 × 2000 layout makes view holders for the visible rows, which name and longPress
        // look up.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    static String name(RecyclerView list, int position) {
        // Needs a laid-out list, as after loaded.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.list_item_workout_name)).getText().toString();
    }
}
