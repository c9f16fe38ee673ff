/*
 * Runs the set-logging screen. readIntent settles the exercise, date, user and unit system, and
 * showExercise rebuilds everything that depends on them: the input fragment chosen by exercise
 * type, the list adapter, the sets loader, today's workout marker row and the workout bar. The
 * input fragment is filled by fillInput only once its view exists, through a fragment lifecycle
 * callback. saveSet parses the input and converts it to stored units. It then either updates the
 * row picked in showSetOptions (editedRowId) or inserts a new set, and may start the rest timer
 * and advance the shared static Workout state. The rest timer runs in TimerService, and its
 * countdown broadcasts reach this screen only between onResume and onPause.
 */
package rentarel.gymbuddy.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.snackbar.Snackbar;

import rentarel.gymbuddy.Constants;
import rentarel.gymbuddy.R;
import rentarel.gymbuddy.adapters.SetsSectionedListAdapter;
import rentarel.gymbuddy.application.GymBuddyApplication;
import rentarel.gymbuddy.dialogs.CustomDialog;
import rentarel.gymbuddy.dialogs.ExerciseHistoryDialog;
import rentarel.gymbuddy.enums.ExerciseType;
import rentarel.gymbuddy.enums.UnitSystem;
import rentarel.gymbuddy.fragments.CustomSublimePickerFragment;
import rentarel.gymbuddy.fragments.MusicFragment;
import rentarel.gymbuddy.interfaces.SetsInputView;
import rentarel.gymbuddy.objects.Date;
import rentarel.gymbuddy.objects.Workout;
import rentarel.gymbuddy.services.ApiHelper;
import rentarel.gymbuddy.services.TimerService;
import rentarel.gymbuddy.utilities.DialogUtils;
import rentarel.gymbuddy.utilities.ExerciseTypeUtils;
import rentarel.gymbuddy.utilities.ExercisesDBUtils;
import rentarel.gymbuddy.utilities.GeneralUtils;
import rentarel.gymbuddy.utilities.NumberSetsUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;
import rentarel.gymbuddy.utilities.RestTimeUtils;
import rentarel.gymbuddy.utilities.SetsDBUtils;
import rentarel.gymbuddy.views.AddSets.DistanceAndTimeView;
import rentarel.gymbuddy.views.AddSets.RepsView;
import rentarel.gymbuddy.views.AddSets.TimeView;
import rentarel.gymbuddy.views.AddSets.WeightAndRepsView;
import rentarel.gymbuddy.views.SpotifyPopup;

/**
 * Logs sets of the "exercise" extra for the current user, today or on the "date" extra
 * ("yyyy/MM/dd"), and lists that exercise's sets by day. Weights are stored in lbs and distances in
 * miles; metric input is converted on save and stored values are converted back for display.
 * While a workout runs and this is its current exercise, saved sets count toward the workout.
 */
public class AddSetsActivity extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The loader id for the sets cursor. showExercise restarts it under this id, so each exercise
     * or user change replaces the earlier query.
     */
    private static final int SETS_LOADER = 0;
    /**
     * TodayPage lists today's Sets rows of this marker user as the workout's exercises.
     */
    private static final String WORKOUT_ITEM_USER = "this_is_a_workout_item";
    /**
     * exercise and date are changed together in readIntent and goToWorkoutExercise. user is read
     * again from preferences on each readIntent.
     */
    protected String exercise, user, date;
    /**
     * currentType chooses the input fragment, the unit conversion in toDisplayed and toStored, and
     * the header text.
     */
    protected ExerciseType currentType;
    protected SetsInputView inputView;
    protected UnitSystem unitSystem;
    private EditText commentField;
    private Button saveButton;
    private ListView setsList;
    private SetsSectionedListAdapter adapter;
    /**
     * Row id of the set loaded into the input for editing; -1 while the button saves new sets.
     */
    private int editedRowId = -1;
    /**
     * This is kept so that later countdown ticks update the bar already on screen instead of
     * stacking new ones.
     */
    private Snackbar timerSnackbar;

    /**
     * An intent without the SECONDS extra counts as 0 seconds, which also sets the bar to close
     * after one second.
     */
    private final BroadcastReceiver timerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showTimerSnackbar(intent.getIntExtra(TimerService.SECONDS, 0));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commentField = (EditText) findViewById(R.id.comment_edittext);
        saveButton = (Button) findViewById(R.id.button_save_set);
        saveButton.setOnClickListener(this);
        findViewById(R.id.workout_previous).setOnClickListener(this);
        findViewById(R.id.workout_next).setOnClickListener(this);
        setsList = (ListView) findViewById(R.id.sets_list);
        setsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // showSetOptions moves the adapter's cursor to this position and uses the item id,
                // narrowed to int, as the row id.
                showSetOptions(position, (int) id);
            }
        });
        // The input view's fields exist only once its view is created, so it is filled from here.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                // The comparison is by identity, so only the fragment installed by the latest
                // showExercise triggers a fill. The false flag limits the callback to fragments
                // held directly by this activity's manager.
                if (f == inputView)
                    fillInput();
            }
        }, false);
        // readIntent runs last because showExercise needs the action bar, save button, list and
        // comment field set up above.
        initializeToolbar();
        setRatePromptVisibility();
        readIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the latest launch rather than the first one.
        setIntent(intent);
        readIntent(intent);
    }

    /**
     * A relaunch without an exercise (user swap or rename) keeps the exercise and date and reloads
     * for the current user.
     */
    private void readIntent(Intent intent) {
        // exercise is null only on the first call, so the first intent always sets both exercise
        // and date. A later intent without the extra keeps both.
        if (intent.hasExtra("exercise") || exercise == null) {
            exercise = intent.getStringExtra("exercise");
            String newDate = intent.getStringExtra("date");
            // A missing or invalid date falls back to today.
            date = newDate != null && Date.isValidSavedDate(newDate) ? newDate : Date.getDate();
        }
        if (exercise == null) {
            finish();
            return;
        }
        // The user and units are read again on every intent, so a relaunch after a user swap lists
        // the other user's sets.
        user = PreferencesUtils.getCurrentUser();
        unitSystem = PreferencesUtils.getUnitSystem();
        showExercise();
    }

    private void initializeToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_24dp);
    }

    /**
     * RateFragment hides itself once answered; it is shown on every fifth start of the app until
     * the user rates or declines (pref_rate false).
     */
    private void setRatePromptVisibility() {
        SharedPreferences preferences = getSharedPreferences(Constants.PREFERENCES, MODE_PRIVATE);
        int count = preferences.getInt(Constants.PREF_OPEN_COUNT, 0);
        // For example, with the count at 10 and the prompt not declined, 10 % 5 == 0, so the
        // prompt shows. At 0 it stays hidden even though 0 % 5 is also 0.
        boolean ask = preferences.getBoolean(Constants.PREF_ASK_RATE, true) && count > 0 && count % 5 == 0;
        getSupportFragmentManager().findFragmentById(R.id.rate_fragment).getView().setVisibility(ask ? View.VISIBLE : View.GONE);
    }

    private void showExercise() {
        currentType = ExerciseTypeUtils.getExerciseTypeWithValue(ExercisesDBUtils.getExerciseType(exercise));
        getSupportActionBar().setTitle(exercise);
        // The subtitle appears only when logging for a day other than today.
        getSupportActionBar().setSubtitle(date.equals(Date.getDate()) ? null : Date.savedToDisplay(date));
        // Any edit in progress is dropped so that Update cannot write into a row of the previous
        // exercise.
        editedRowId = -1;
        saveButton.setText(getString(R.string.save));

        Fragment newFragment;
        // Every type other than Reps, DistanceAndTime and Time, Barbell included, uses the
        // weight-and-reps input.
        if (currentType == ExerciseType.Reps)
            newFragment = new RepsView();
        else if (currentType == ExerciseType.DistanceAndTime)
            newFragment = new DistanceAndTimeView();
        else if (currentType == ExerciseType.Time)
            newFragment = new TimeView();
        else
            newFragment = new WeightAndRepsView();
        inputView = (SetsInputView) newFragment;
        // commitNow replaces the previous input fragment without deferring, so the container holds
        // the fragment that inputView refers to. Filling still waits for its view through the
        // lifecycle callback.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, newFragment).commitNow();

        // The adapter starts with no cursor, and onLoadFinished supplies one.
        adapter = new SetsSectionedListAdapter(this, R.layout.list_item_sets, null, new String[]{}, new int[]{}, currentType);
        setsList.setAdapter(adapter);
        // restartLoader is used rather than initLoader, so a changed exercise or user runs a new
        // query under the same id.
        LoaderManager.getInstance(this).restartLoader(SETS_LOADER, null, this);

        // The marker row is written only when this exercise is the workout's current one.
        if (isWorkoutExercise())
            addWorkoutItem();
        updateWorkoutBar();
        invalidateOptionsMenu();
    }

    private void fillInput() {
        // The increment and header depend on type and units, so they are set again for each new
        // input view. Reps and Time views get no header text here.
        inputView.setIncrement(getIncrement());
        if (currentType == ExerciseType.WeightAndReps || currentType == ExerciseType.Barbell)
            inputView.setWeightHeaderText(getString(R.string.weight_text, getString(unitSystem == UnitSystem.Metric ? R.string.kg : R.string.lbs)));
        else if (currentType == ExerciseType.DistanceAndTime)
            inputView.setWeightHeaderText(getString(R.string.weight_text, getString(unitSystem == UnitSystem.Metric ? R.string.km : R.string.mi)));

        // Any other prefill setting leaves the input empty.
        if (!PreferencesUtils.getPrefillPreference().equals(getString(R.string.prefill_last)))
            return;
        // This finds the newest set of the exercise for this user on any date, ordered by date and
        // then by row id. Only its weight and reps are copied, not its comment.
        Cursor cursor = SetsDBUtils.getAllSetsForExerciseAndUserCursor(exercise, user, "date DESC, _id DESC");
        if (cursor.moveToFirst()) {
            // The stored value is converted to the current unit system. For example, a set stored
            // as 100 lbs shows in kg under Metric.
            inputView.setWeightInput(toDisplayed(cursor.getDouble(cursor.getColumnIndexOrThrow("weight"))));
            inputView.setRepsInput(String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("reps"))));
        }
        cursor.close();
    }

    /**
     * The exercise's own increment when it has one, else the weight or distance setting.
     */
    private double getIncrement() {
        // Distance exercises ignore any per-exercise increment.
        if (currentType == ExerciseType.DistanceAndTime)
            return PreferencesUtils.getDistanceIncrement();
        double increment = ExercisesDBUtils.getDefaultWeightIncrementForExercise(exercise);
        // A stored increment of 0 or less means the exercise has none. For example, 0 falls back
        // to the weight increment setting.
        return increment > 0 ? increment : PreferencesUtils.getWeightIncrement();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus comes back when a dialog closes, e.g. the weight increment dialog.
        if (hasFocus && inputView != null)
            inputView.setIncrement(getIncrement());
    }

    /**
     * Stored lbs or miles as the text of the unit system in use.
     */
    protected String toDisplayed(double stored) {
        // This uses the same branches as toStored, so a set saved under one unit system reads back
        // correctly under the other. Imperial values pass through unchanged.
        if (unitSystem == UnitSystem.Metric) {
            if (currentType == ExerciseType.DistanceAndTime)
                return String.valueOf(GeneralUtils.milesToKm(stored));
            return String.valueOf(GeneralUtils.lbsToKg(stored));
        }
        return String.valueOf(stored);
    }

    /**
     * This is the inverse of toDisplayed. A metric entry becomes miles or lbs before saving, and
     * an Imperial entry is stored as typed.
     */
    private double toStored(double displayed) {
        if (unitSystem == UnitSystem.Metric) {
            if (currentType == ExerciseType.DistanceAndTime)
                return GeneralUtils.kmToMiles(displayed);
            return GeneralUtils.kgToLbs(displayed);
        }
        return displayed;
    }

    @Override
    public void onClick(View v) {
        // The save, previous and next buttons share this handler.
        switch (v.getId()) {
            case R.id.button_save_set:
                saveSet();
                break;
            case R.id.workout_previous:
                // previousExercise is called without a bounds check here. updateWorkoutBar enables
                // the Previous button only when the position is above 0.
                Workout.previousExercise();
                goToWorkoutExercise();
                break;
            case R.id.workout_next:
                // On the last exercise, Next acts as Finish: the workout ends and the bar is
                // redrawn from the new workout state.
                if (Workout.getCurrentPosition() < Workout.size() - 1) {
                    Workout.nextExercise();
                    goToWorkoutExercise();
                } else {
                    Workout.finishWorkout();
                    updateWorkoutBar();
                }
                break;
        }
    }

    private void saveSet() {
        // The set limits are checked only for new sets, because updating an existing row adds no
        // set.
        if (editedRowId == -1) {
            if (!NumberSetsUtils.canAddMoreSets()) {
                new CustomDialog().newInstance(CustomDialog.DIALOG_OUT_OF_SETS, null).show(getSupportFragmentManager(), "Out of sets dialog");
                return;
            }
            // The trial warning is shown beside the save, and the save still goes ahead.
            if (NumberSetsUtils.setLimitWarning())
                new CustomDialog().newInstance(CustomDialog.DIALOG_TRIAL, null).show(getSupportFragmentManager(), "Trial dialog");
        }
        double weight;
        int reps;
        try {
            // A comma decimal separator is accepted, so "62,5" parses as 62.5. An empty or
            // non-numeric weight or reps value returns with a toast before the comment is cleared.
            weight = Double.parseDouble(inputView.getWeightInputText().replace(",", "."));
            reps = Integer.parseInt(inputView.getRepsInputText());
        } catch (NumberFormatException e) {
            Toast.makeText(this, getString(R.string.invalid), Toast.LENGTH_SHORT).show();
            return;
        }
        // The converted double is stored as text. For example, 100 entered in Imperial is saved as
        // "100.0".
        String storedWeight = String.valueOf(toStored(weight));
        String comment = commentField.getText().toString().trim();
        // The comment field is cleared for both an update and an insert.
        commentField.setText("");

        // An update keeps the row's exercise, date and workout name, and skips the timer and the
        // workout count.
        if (editedRowId != -1) {
            SetsDBUtils.updateSet(editedRowId, storedWeight, String.valueOf(reps), comment);
            editedRowId = -1;
            saveButton.setText(getString(R.string.save));
            return;
        }

        boolean inWorkout = isWorkoutExercise();
        // Sets logged outside the current workout exercise are saved with an empty workout name.
        SetsDBUtils.saveNewSet(exercise, user, comment, date, storedWeight, String.valueOf(reps), currentType.getValue(), inWorkout ? Workout.getName() : "");
        // The rest time is taken from the reps just parsed.
        if (PreferencesUtils.isTimerAutostart())
            startTimer(getRestTime(reps));
        if (inWorkout) {
            // The row is stored before the workout's completed count is raised, and the bar
            // redrawn afterwards shows the new count.
            Workout.saveSet();
            // A superset moves on to its next exercise after each set.
            if (Workout.isSuperset()) {
                Workout.nextSupersetExercise();
                goToWorkoutExercise();
            } else {
                updateWorkoutBar();
            }
        }
    }

    /**
     * Edit loads the set into the input and turns Save into Update; the date picker moves it to
     * another day.
     */
    private void showSetOptions(final int position, final int rowId) {
        // The item order matches which: 0 is edit, 1 is edit date and 2 is delete.
        String[] items = new String[]{getString(R.string.edit), getString(R.string.edit_date), getString(R.string.delete)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, DialogUtils.getDialogStyle());
        builder.setItems(items, (dialog, which) -> {
            // The adapter's current cursor is moved to the clicked position before any column is
            // read.
            Cursor cursor = adapter.getCursor();
            cursor.moveToPosition(position);
            switch (which) {
                case 0:
                    inputView.setWeightInput(toDisplayed(cursor.getDouble(cursor.getColumnIndexOrThrow("weight"))));
                    inputView.setRepsInput(String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("reps"))));
                    commentField.setText(cursor.getString(cursor.getColumnIndexOrThrow("comment")));
                    editedRowId = rowId;
                    saveButton.setText(getString(R.string.update));
                    break;
                case 1:
                    // Only the row's date changes; editedRowId and the workout count stay as they
                    // are.
                    new CustomSublimePickerFragment(newDate -> SetsDBUtils.updateDateForRowID(newDate, rowId))
                            .show(getSupportFragmentManager(), "SUBLIME_PICKER");
                    break;
                case 2:
                    // The date is read before the delete, while the cursor still holds that row.
                    boolean today = cursor.getString(cursor.getColumnIndexOrThrow("date")).equals(Date.getDate());
                    SetsDBUtils.deleteSet(rowId);
                    // Deleting the row being edited turns Update back into Save, so the next tap
                    // inserts a set rather than updating a removed row.
                    if (rowId == editedRowId) {
                        editedRowId = -1;
                        saveButton.setText(getString(R.string.save));
                    }
                    // Only a set dated today lowers the workout count, and only while that count
                    // is above 0.
                    if (today && isWorkoutExercise() && Workout.getCurrentItemsSetsCompleted() > 0) {
                        Workout.deleteSet();
                        updateWorkoutBar();
                    }
                    break;
            }
        });
        builder.create().show();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The query uses the current exercise and user, and showExercise restarts the loader
        // whenever either changes.
        return SetsDBUtils.getAllSetsForExerciseAndUserLoader(exercise, user);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter drops its cursor before the loader closes it.
        adapter.swapCursor(null);
    }

    // Workout mode

    private boolean isWorkoutExercise() {
        // Workout state is static and shared. This screen counts toward it only while it shows the
        // workout's current exercise, compared by name.
        return Workout.isInWorkout() && exercise.equals(Workout.getCurrentExercise());
    }

    /**
     * Marks the exercise as one of today's workout items, once a day.
     */
    private void addWorkoutItem() {
        // Marker rows use WORKOUT_ITEM_USER with weight and reps of "0", at most one per exercise
        // per day. Today's date is used even when the screen logs for another date.
        String today = Date.getDate();
        Cursor cursor = SetsDBUtils.getAllSetsForExerciseAndDateAndUserCursor(exercise, today, WORKOUT_ITEM_USER);
        if (!cursor.moveToFirst())
            SetsDBUtils.saveNewSet(exercise, WORKOUT_ITEM_USER, "", today, "0", "0", currentType.getValue(), Workout.getName());
        cursor.close();
    }

    private void updateWorkoutBar() {
        if (!isWorkoutExercise()) {
            findViewById(R.id.workout_bar).setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.workout_bar).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.workout_text)).setText(getString(R.string.workout_progress, Workout.getName(),
                Workout.getCurrentPosition() + 1, Workout.size(), Workout.getCurrentItemsSetsCompleted(), Workout.getCurrentItemsNumberSets()));
        // Previous is disabled on the first exercise, and Next reads Finish on the last. For
        // example, at index 2 of a 3-exercise workout, 2 < 2 is false, so the button shows Finish.
        findViewById(R.id.workout_previous).setEnabled(Workout.getCurrentPosition() > 0);
        ((Button) findViewById(R.id.workout_next)).setText(getString(
                Workout.getCurrentPosition() < Workout.size() - 1 ? R.string.next : R.string.finish));
    }

    /**
     * Shows the workout's current exercise, here or in the add-sets screen of its type.
     */
    private void goToWorkoutExercise() {
        String nextExercise = Workout.getCurrentExercise();
        // The class string for the next exercise's type is appended to the package name and
        // compared with this class's name to decide whether to switch in place.
        String activity = ExerciseTypeUtils.getAddSetsClassString(this, ExercisesDBUtils.getExerciseType(nextExercise));
        if ((getPackageName() + activity).equals(getClass().getName())) {
            exercise = nextExercise;
            // Workout exercises are always logged for today.
            date = Date.getDate();
            showExercise();
        } else {
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), getPackageName() + activity);
            intent.putExtra("exercise", nextExercise);
            startActivity(intent);
            // The other screen is started without a date extra, so its readIntent also defaults to
            // today. This screen then closes.
            finish();
        }
    }

    // Rest timer

    /**
     * By exercise: the exercise's own rest time, or the default when it has none; otherwise the
     * time set for this many reps.
     */
    private int getRestTime(int reps) {
        // When timing by exercise, an exercise rest time of 0 or less falls back to the default
        // rest time. Otherwise the rest time comes from the rep count.
        if (PreferencesUtils.getRestTimeType().equals(getString(R.string.timeByExercise))) {
            int time = ExercisesDBUtils.getDefaultRestTimeForExercise(exercise);
            return time > 0 ? time : PreferencesUtils.getDefaultRestTime();
        }
        return RestTimeUtils.getRestTimeForReps(reps);
    }

    /**
     * The service receives the duration and the exercise name. Its countdown comes back to
     * timerReceiver as UPDATE_SNACKBAR broadcasts.
     */
    private void startTimer(int seconds) {
        Intent intent = new Intent(this, TimerService.class);
        intent.putExtra(TimerService.SECONDS, seconds);
        intent.putExtra(TimerService.EXERCISE, exercise);
        startService(intent);
    }

    private void showTimerDialog() {
        int reps;
        try {
            reps = Integer.parseInt(inputView.getRepsInputText());
        } catch (NumberFormatException e) {
            // Unparseable reps count as 0 for the suggested rest time, so the dialog still opens.
            reps = 0;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, DialogUtils.getDialogStyle());
        View timerView = getLayoutInflater().inflate(R.layout.dialog_timer, null);
        final EditText timeInput = (EditText) timerView.findViewById(R.id.dialog_timer_input);
        final int increment = PreferencesUtils.getTimerIncrement();
        // The suggested time is the same rest time a saved set would start.
        timeInput.setText(RestTimeUtils.secondsToTime(this, getRestTime(reps)));
        timerView.findViewById(R.id.timer_increment).setOnClickListener(v -> {
            int seconds = RestTimeUtils.getTotalSeconds(this, timeInput.getText().toString());
            // Text that is not a time gives a negative count and leaves the input unchanged.
            if (seconds >= 0)
                timeInput.setText(RestTimeUtils.secondsToTime(this, seconds + increment));
        });
        timerView.findViewById(R.id.timer_decrement).setOnClickListener(v -> {
            int seconds = RestTimeUtils.getTotalSeconds(this, timeInput.getText().toString());
            String time = RestTimeUtils.secondsToTime(this, seconds - increment);
            // Below zero secondsToTime shows a toast and returns null; the input stays, as it does
            // for text that is no time.
            if (seconds >= 0 && time != null)
                timeInput.setText(time);
        });
        CompoundButton autostart = (CompoundButton) timerView.findViewById(R.id.timer_autostart);
        // The autostart switch writes the preference as soon as it is toggled, even if the dialog
        // is then cancelled.
        autostart.setChecked(PreferencesUtils.isTimerAutostart());
        autostart.setOnCheckedChangeListener((button, isChecked) -> PreferencesUtils.setTimerAutostart(isChecked));
        // When this is checked, Start stores the chosen time as the exercise's rest time, which
        // getRestTime uses when timing by exercise.
        final CompoundButton setDefault = (CompoundButton) timerView.findViewById(R.id.timer_default);
        builder.setView(timerView);
        builder.setPositiveButton(getString(R.string.start), (dialog, which) -> {
            int seconds = RestTimeUtils.getTotalSeconds(this, timeInput.getText().toString());
            // An unreadable time closes the dialog without starting a timer.
            if (seconds < 0)
                return;
            if (setDefault.isChecked())
                ExercisesDBUtils.setDefaultRestTimeForExercise(exercise, seconds);
            startTimer(seconds);
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.create().show();
    }

    private void showTimerSnackbar(int seconds) {
        String text = getString(R.string.seconds_left, seconds);
        // A new bar is made when none exists or the last one has gone. Otherwise the text of the
        // bar on screen is replaced.
        if (timerSnackbar == null || !timerSnackbar.isShownOrQueued()) {
            timerSnackbar = Snackbar.make(findViewById(R.id.main_coordinator_layout), text, Snackbar.LENGTH_INDEFINITE);
        } else {
            timerSnackbar.setText(text);
        }
        // The service sends no broadcast for the last second, so the bar goes a second later.
        if (seconds <= 1)
            timerSnackbar.setDuration(1000);
        timerSnackbar.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered here and unregistered in onPause, so ticks arrive only while
        // this screen is in the foreground.
        IntentFilter filter = new IntentFilter(TimerService.UPDATE_SNACKBAR);
        // On Android 8 and later, registration passes the not-exported flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            ApiHelper.registerReceiver(this, timerReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(timerReceiver, filter);
        // Keep-screen-on is applied again on every resume, so a changed setting takes effect on
        // return to the screen.
        if (PreferencesUtils.isWakeLockEnabled())
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(timerReceiver);
    }

    // Menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_sets, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.add_sets_timer:
                showTimerDialog();
                return true;
            case R.id.add_sets_music:
                openMusic();
                return true;
            case R.id.add_sets_history:
                new ExerciseHistoryDialog().newInstance(exercise, user).show(getSupportFragmentManager(), "Exercise History Dialog");
                return true;
            case R.id.add_sets_swap_user:
                new CustomDialog().newInstance(CustomDialog.DIALOG_SWAP_USER, ExerciseTypeUtils.getAddSetsClassString(this, currentType.getValue()))
                        .show(getSupportFragmentManager(), "Swap User Dialog");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The local player opens in the right drawer; Spotify in its popup once connected.
     */
    private void openMusic() {
        // The player setting is compared with the literal "Spotify", and any other value uses the
        // local player in the drawer.
        if (PreferencesUtils.getMusicPlayer().equals("Spotify")) {
            if (GymBuddyApplication.getSpotifyAppRemote() != null && GymBuddyApplication.getSpotifyAppRemote().isConnected())
                SpotifyPopup.newInstance().show(getSupportFragmentManager(), "spotify");
            else
                GymBuddyApplication.setupSpotify(this);
            return;
        }
        // The music fragment is added only once, and later taps just toggle the end drawer.
        if (getSupportFragmentManager().findFragmentById(R.id.music_drawer) == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.music_drawer, new MusicFragment()).commit();
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(GravityCompat.END))
            drawerLayout.closeDrawer(GravityCompat.END);
        else
            drawerLayout.openDrawer(GravityCompat.END);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_add_sets;
    }
}
