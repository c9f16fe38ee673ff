package rentarel.gymbuddy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.dialogs.CustomDialog;
import rentarel.gymbuddy.dialogs.ExerciseHistoryDialog;
import rentarel.gymbuddy.enums.UnitSystem;
import rentarel.gymbuddy.fragments.MusicFragment;
import rentarel.gymbuddy.objects.Date;
import rentarel.gymbuddy.objects.Workout;
import rentarel.gymbuddy.objects.WorkoutItem;
import rentarel.gymbuddy.services.TimerService;
import rentarel.gymbuddy.utilities.ExerciseTypeUtils;
import rentarel.gymbuddy.utilities.ExercisesDBUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;
import rentarel.gymbuddy.utilities.SetsDBUtils;
import rentarel.gymbuddy.utilities.UsersUtils;

@RunWith(RobolectricTestRunner.class)
public class AddSetsActivityTest {

    /** Settings and the workout are kept in static state that outlives a test. */
    @After
    public void resetState() {
        Workout.finishWorkout();
        PreferencesUtils.setUnitSystem(UnitSystem.Imperial);
        PreferencesUtils.setTimerAutostart(false);
        PreferencesUtils.getDefaultPreferences().edit().remove(PreferencesUtils.SETTING_TIMER_ALERT).commit();
        PreferencesUtils.getDefaultPreferences().edit().putBoolean(PreferencesUtils.SETTING_WAKE_LOCK, false).commit();
    }

    @Test
    public void newUserLogsListsEditsAndDeletesWeightAndRepsSets() throws InterruptedException {
        UsersUtils.addUser("Ann");
        ExercisesDBUtils.addNewExercise("My Curl", "Arms", "weight&reps");
        ExercisesListActivity exercises = Robolectric.buildActivity(ExercisesListActivity.class,
                new Intent().putExtra("which", 1).putExtra("category", "Arms")).setup().get();
        ListView exerciseList = loaded(exercises.findViewById(R.id.exercise_tab_list), 1);
        exerciseList.performItemClick(exerciseList.getAdapter().getView(0, null, exerciseList), 0, 0);
        Intent intent = shadowOf(exercises).getNextStartedActivity();
        assertEquals(AddSetsWeightsActivity.class.getName(), intent.getComponent().getClassName());

        AddSetsWeightsActivity activity = Robolectric.buildActivity(AddSetsWeightsActivity.class, intent).setup().get();
        saveSet(activity, "100", "5", "easy");
        saveSet(activity, "110", "3", "");
        ListView sets = loaded(activity.findViewById(R.id.sets_list), 2);
        View first = sets.getAdapter().getView(0, null, sets);
        assertEquals(Date.savedToDisplay(Date.getDate()), text(first, R.id.sets_list_item_date));
        assertEquals(View.VISIBLE, first.findViewById(R.id.sets_list_item_comment).getVisibility());
        assertEquals(View.GONE, sets.getAdapter().getView(1, null, sets).findViewById(R.id.sets_list_item_date).getVisibility());

        // No store app to bind the billing service to.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView today = main.findViewById(R.id.today_list);
        for (int i = 0; i < 200 && (today.getAdapter() == null || today.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, today.getAdapter().getItemCount());

        chooseSetOption(sets, 0, 0);
        assertEquals("easy", ((EditText) activity.findViewById(R.id.comment_edittext)).getText().toString());
        saveSet(activity, "100", "8", "easy");
        chooseSetOption(sets, 1, 2);
        Cursor cursor = SetsDBUtils.getAllSetsForExerciseAndUserCursor("My Curl", "Ann", "_id ASC");
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(8, cursor.getInt(cursor.getColumnIndexOrThrow("reps")));
        cursor.close();
    }

    @Test
    public void repsTimeAndDistanceExercisesEachSaveASet() {
        UsersUtils.addUser("Ann");
        PreferencesUtils.setUnitSystem(UnitSystem.Metric);
        AddSetsActivity reps = open("My Pull-up", "reps");
        ((EditText) reps.findViewById(R.id.reps_input)).setText("12");
        reps.findViewById(R.id.button_save_set).performClick();
        AddSetsActivity time = open("My Plank", "time");
        ((EditText) time.findViewById(R.id.minutes_input)).setText("1");
        ((EditText) time.findViewById(R.id.seconds_input)).setText("30");
        time.findViewById(R.id.button_save_set).performClick();
        AddSetsActivity distance = open("My Run", "distance&time");
        ((EditText) distance.findViewById(R.id.distance_input)).setText("10");
        ((EditText) distance.findViewById(R.id.minutes_input)).setText("50");
        distance.findViewById(R.id.button_save_set).performClick();

        assertEquals("12", storedSet("My Pull-up", "reps"));
        assertEquals("90", storedSet("My Plank", "reps"));
        assertEquals("3000", storedSet("My Run", "reps"));
        // 10 km is stored in miles.
        assertEquals(6.21, Double.parseDouble(storedSet("My Run", "weight")), 0.01);
    }

    @Test
    public void restTimerStartsAfterASaveAndCountsDown() {
        UsersUtils.addUser("Ann");
        PreferencesUtils.setTimerAutostart(true);
        PreferencesUtils.getDefaultPreferences().edit().putString(PreferencesUtils.SETTING_TIMER_ALERT, "Sound").commit();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AddSetsActivity activity = open("My Dip", "reps");
        ((EditText) activity.findViewById(R.id.reps_input)).setText("10");
        activity.findViewById(R.id.button_save_set).performClick();

        Intent timer = shadowOf(activity).getNextStartedService();
        while (!TimerService.class.getName().equals(timer.getComponent() == null ? null : timer.getComponent().getClassName()))
            timer = shadowOf(activity).getNextStartedService();
        assertEquals(TimerService.class.getName(), timer.getComponent().getClassName());
        assertEquals("My Dip", timer.getStringExtra(TimerService.EXERCISE));
        assertEquals(PreferencesUtils.getDefaultRestTime(), timer.getIntExtra(TimerService.SECONDS, 0));

        Robolectric.buildService(TimerService.class, timer).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        int left = PreferencesUtils.getDefaultRestTime() - 3;
        assertEquals(activity.getString(R.string.seconds_left, left), snackbar.getText().toString());

        // The ping plays once at zero, and its player is released when it ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(left + 2));
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void timerMenuStartsTheTypedTimeAndRefusesAClearedField() {
        UsersUtils.addUser("Ann");
        AddSetsActivity activity = open("My Dip", "reps");
        shadowOf(activity).clickMenuItem(R.id.add_sets_timer);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText time = dialog.findViewById(R.id.dialog_timer_input);
        time.setText("");
        dialog.findViewById(R.id.timer_increment).performClick();
        dialog.findViewById(R.id.timer_decrement).performClick();
        assertEquals("", time.getText().toString());
        time.setText("0:30");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent timer = shadowOf(activity).getNextStartedService();
        while (!TimerService.class.getName().equals(timer.getComponent() == null ? null : timer.getComponent().getClassName()))
            timer = shadowOf(activity).getNextStartedService();
        assertEquals(30, timer.getIntExtra(TimerService.SECONDS, 0));
    }

    @Test
    public void startedWorkoutMovesFromItsFirstToItsSecondExercise() {
        UsersUtils.addUser("Ann");
        ExercisesDBUtils.addNewExercise("My Press", "Shoulders", "weight&reps");
        ExercisesDBUtils.addNewExercise("My Chin-up", "Back", "reps");
        List<WorkoutItem> items = new ArrayList<>();
        items.add(item(0, "My Press"));
        items.add(item(1, "My Chin-up"));
        Workout.setWorkout(items, "Upper");
        Workout.setPosition(0);

        AddSetsWeightsActivity first = Robolectric.buildActivity(AddSetsWeightsActivity.class,
                new Intent().putExtra("exercise", "My Press")).setup().get();
        saveSet(first, "50", "10", "");
        assertEquals(first.getString(R.string.workout_progress, "Upper", 1, 2, 1, 3),
                ((TextView) first.findViewById(R.id.workout_text)).getText().toString());
        first.findViewById(R.id.workout_next).performClick();

        Intent intent = shadowOf(first).getNextStartedActivity();
        assertEquals(AddSetsActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(first.isFinishing());
        AddSetsActivity second = Robolectric.buildActivity(AddSetsActivity.class, intent).setup().get();
        assertEquals("My Chin-up", second.getSupportActionBar().getTitle());
        assertEquals(second.getString(R.string.workout_progress, "Upper", 2, 2, 0, 3),
                ((TextView) second.findViewById(R.id.workout_text)).getText().toString());
        // Both exercises are on today's workout list of the Today page.
        Cursor cursor = SetsDBUtils.getAllSetsForDateAndUserCursor(Date.getDate(), "this_is_a_workout_item");
        assertEquals(2, cursor.getCount());
        cursor.close();
    }

    @Test
    public void screenStaysOnByTheSettingAndHistoryAndSwapUserOpen() {
        UsersUtils.addUser("Ann");
        PreferencesUtils.getDefaultPreferences().edit().putBoolean(PreferencesUtils.SETTING_WAKE_LOCK, true).commit();
        AddSetsActivity activity = open("My Crunch", "reps");
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        shadowOf(activity).clickMenuItem(R.id.add_sets_history);
        shadowOf(activity).clickMenuItem(R.id.add_sets_swap_user);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Exercise History Dialog") instanceof ExerciseHistoryDialog);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Swap User Dialog") instanceof CustomDialog);
    }

    @Test
    public void ratePromptShowsOnEveryFifthStartUntilAnswered() {
        UsersUtils.addUser("Ann");
        PreferencesUtils.getPrivatePreferences().edit().putInt("pref_count", 5).commit();
        assertEquals(View.VISIBLE, open("My Lunge", "reps").findViewById(R.id.rate_fragment).getVisibility());
        PreferencesUtils.getPrivatePreferences().edit().putBoolean("pref_rate", false).commit();
        AddSetsActivity activity = Robolectric.buildActivity(AddSetsActivity.class,
                new Intent().putExtra("exercise", "My Lunge")).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.rate_fragment).getVisibility());
    }

    @Test
    public void musicOpensTheLocalPlayerInTheDrawer() {
        UsersUtils.addUser("Ann");
        AddSetsActivity activity = open("My Skip", "time");
        shadowOf(activity).clickMenuItem(R.id.add_sets_music);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.music_drawer) instanceof MusicFragment);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Nothing draws here, so the slide-in is stepped by hand.
        drawer.computeScroll();
        assertTrue(drawer.isDrawerVisible(GravityCompat.END));
    }

    private static WorkoutItem item(int position, String exercise) {
        WorkoutItem item = new WorkoutItem();
        item.setPosition(position);
        item.setExercise(exercise);
        item.setNumberSets(3);
        return item;
    }

    /** Opens the add-sets screen the app picks for a new exercise of this type. */
    private static AddSetsActivity open(String exercise, String type) {
        ExercisesDBUtils.addNewExercise(exercise, "Other", type);
        AddSetsActivity activity = Robolectric.buildActivity(AddSetsActivity.class,
                new Intent().putExtra("exercise", exercise)).setup().get();
        assertEquals(".activities.AddSetsActivity", ExerciseTypeUtils.getAddSetsClassString(activity, type));
        return activity;
    }

    static void saveSet(Activity activity, String weight, String reps, String comment) {
        ((EditText) activity.findViewById(R.id.weight_input)).setText(weight);
        ((EditText) activity.findViewById(R.id.reps_input)).setText(reps);
        ((EditText) activity.findViewById(R.id.comment_edittext)).setText(comment);
        activity.findViewById(R.id.button_save_set).performClick();
    }

    private static String storedSet(String exercise, String column) {
        Cursor cursor = SetsDBUtils.getAllSetsForExerciseAndUserCursor(exercise, "Ann", "_id ASC");
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
        cursor.close();
        return value;
    }

    /** Taps a set and picks Edit (0), Edit date (1) or Delete (2). */
    private static void chooseSetOption(ListView sets, int position, int option) {
        sets.performItemClick(sets.getAdapter().getView(position, null, sets), position, sets.getAdapter().getItemId(position));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView options = ((AlertDialog) dialog).getListView();
        options.performItemClick(options.getAdapter().getView(option, null, options), option, option);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Lists fill from a loader thread; this waits for the rows to arrive. */
    static ListView loaded(ListView list, int count) throws InterruptedException {
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() != count); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, list.getAdapter().getCount());
        return list;
    }
}
