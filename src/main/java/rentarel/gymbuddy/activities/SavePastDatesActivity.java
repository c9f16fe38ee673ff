/*
 * Lets the user log sets for an earlier date by picking a user, an exercise and a date through
 * dialogs. The exercise's type decides which input-view fragment goes into the container. setUser,
 * setExercise and setDate each store the choice, update their button and re-run checkSaveEnabled,
 * so Save is enabled only once an input view, an exercise and a date all exist. Each Save reads
 * the input view, converts metric values, writes one set through SetsDBUtils and bumps an
 * on-screen counter. A back stack listener keeps inputView and currentType matching the fragment
 * shown, and a menu item flips the unit system for this screen.
 */
package rentarel.gymbuddy.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.adapters.SwapUserArrayAdapter;
import rentarel.gymbuddy.dialogs.CustomDialog;
import rentarel.gymbuddy.dialogs.DialogExercisePicker;
import rentarel.gymbuddy.dialogs.NewUserDialog;
import rentarel.gymbuddy.enums.ExerciseType;
import rentarel.gymbuddy.enums.UnitSystem;
import rentarel.gymbuddy.fragments.CustomSublimePickerFragment;
import rentarel.gymbuddy.interfaces.ExercisePickerInterface;
import rentarel.gymbuddy.interfaces.SetsInputView;
import rentarel.gymbuddy.interfaces.SublimeDatePickerListener;
import rentarel.gymbuddy.objects.Date;
import rentarel.gymbuddy.utilities.DialogUtils;
import rentarel.gymbuddy.utilities.ExerciseTypeUtils;
import rentarel.gymbuddy.utilities.ExercisesDBUtils;
import rentarel.gymbuddy.utilities.GeneralUtils;
import rentarel.gymbuddy.utilities.NumberSetsUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;
import rentarel.gymbuddy.utilities.SetsDBUtils;
import rentarel.gymbuddy.utilities.ThemeUtils;
import rentarel.gymbuddy.utilities.UsersUtils;
import rentarel.gymbuddy.views.AddSets.DistanceAndTimeView;
import rentarel.gymbuddy.views.AddSets.RepsView;
import rentarel.gymbuddy.views.AddSets.TimeView;
import rentarel.gymbuddy.views.AddSets.WeightAndRepsView;

public class SavePastDatesActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This is the type of the input view now shown, or null when none is shown. updateExerciseType
     * compares against it so that a view of the same type is not replaced.
     */
    ExerciseType currentType;
    private SetsInputView inputView;
    /**
     * This is read once when the activity is created. The menu toggle changes only this field, so
     * it affects only this screen: its unit labels and the unit typed weights are converted from.
     */
    UnitSystem unitSystem = PreferencesUtils.getUnitSystem();
    private String user, date, exercise;
    private Button userButton, dateButton, saveButton, exerciseButton;
    private EditText commentField;
    private TextView setsSaved;
    /**
     * Counts the sets saved since this activity was created. It is shown in setsSaved and is only
     * ever incremented.
     */
    int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userButton = (Button) findViewById(R.id.selectUserButton);
        dateButton = (Button) findViewById(R.id.selectDateButton);
        exerciseButton = (Button) findViewById(R.id.selectExerciseButton);
        commentField = (EditText) findViewById(R.id.comment_edittext2);
        saveButton = (Button) findViewById(R.id.button_save_set2);
        exerciseButton.setOnClickListener(this);
        userButton.setOnClickListener(this);
        dateButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // Save starts disabled because no exercise or date has been chosen yet.
        saveButton.setEnabled(false);
        // After Back, inputView, its type and save follow the input view shown, or none.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                int entries = getSupportFragmentManager().getBackStackEntryCount();
                inputView = (SetsInputView) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                // The top entry's name is the ExerciseType name given to addToBackStack, so
                // valueOf turns it back into the type. An empty stack means no input view and a
                // null type.
                currentType = entries == 0 ? null : ExerciseType.valueOf(getSupportFragmentManager().getBackStackEntryAt(entries - 1).getName());
                setWeightOrDistanceUnitText();
                checkSaveEnabled();
            }
        });
        setsSaved = (TextView) findViewById(R.id.sets_saved);
        initializeToolbar();
        // This does nothing at this point because exercise is still null. It runs again from
        // setExercise.
        updateExerciseType();
        // Starts with the app's current user. The checkSaveEnabled call inside setUser leaves Save
        // disabled, since exercise and date are unset.
        setUser(PreferencesUtils.getCurrentUser());
    }

    private void initializeToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        //noinspection ConstantConditions
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_24dp);
    }

    private void updateExerciseType() {
        if (exercise != null) {
            // Looks up the exercise's stored type value and maps it to an ExerciseType.
            ExerciseType type = ExerciseTypeUtils.getExerciseTypeWithValue(ExercisesDBUtils.getExerciseType(exercise));
            // When the type is unchanged, the current fragment and anything typed into it are
            // kept.
            if (type != currentType) {
                currentType = type;
                Fragment newFragment = null;
                // Barbell exercises share the weight-and-reps input. The weight and distance views
                // take their step size from preferences.
                if (type == ExerciseType.WeightAndReps || type == ExerciseType.Barbell) {
                    newFragment = new WeightAndRepsView();
                    ((WeightAndRepsView) newFragment).setIncrement(PreferencesUtils.getWeightIncrement());
                } else if (type == ExerciseType.Reps) {
                    newFragment = new RepsView();
                } else if (type == ExerciseType.DistanceAndTime) {
                    newFragment = new DistanceAndTimeView();
                    ((DistanceAndTimeView) newFragment).setIncrement(PreferencesUtils.getDistanceIncrement());
                } else if (type == ExerciseType.Time) {
                    newFragment = new TimeView();
                }
                if (newFragment != null) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, newFragment);
                    // Each swap is added to the back stack, so Back first returns to the previous
                    // input view before leaving the screen. The entry is named by the view's type.
                    transaction.addToBackStack(type.name());
                    transaction.commit();
                    // Runs the commit now so the new fragment is in place before its header text
                    // is set below.
                    getSupportFragmentManager().executePendingTransactions();
                    inputView = (SetsInputView) newFragment;
                    setWeightOrDistanceUnitText();
                } else {
                    // A type with no matching view leaves no input view, which keeps Save
                    // disabled.
                    inputView = null;
                }
                checkSaveEnabled();
            }
        }
    }

    private void checkSaveEnabled() {
        // The user is not part of the test, because onCreate sets one from preferences.
        saveButton.setEnabled(inputView != null && exercise != null && date != null);
    }

    private void setUser(String s) {
        user = s;
        userButton.setText(s);
        checkSaveEnabled();
    }

    private void setExercise(String s) {
        exercise = s;
        exerciseButton.setText(s);
        updateExerciseType();
        checkSaveEnabled();
    }

    /**
     * The picker's string is stored as given and saved with each set. Only the button text goes
     * through Date.savedToDisplay.
     */
    private void setDate(String s) {
        date = s;
        dateButton.setText(Date.savedToDisplay(s));
        checkSaveEnabled();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectExerciseButton:
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                {
                    // The picked exercise goes through setExercise, which may swap the input view
                    // and re-check Save.
                    ExercisePickerInterface picker = new ExercisePickerInterface() {
                        @Override
                        public void selectedExercise(String exercise) {
                            setExercise(exercise);
                        }
                    };
                    DialogExercisePicker newFragment = new DialogExercisePicker(picker);
                    newFragment.show(transaction, "Exercise Picker Dialog");
                }
                break;
            case R.id.selectUserButton:
                final String activity = getString(R.string.activity_past_dates);
                AlertDialog.Builder builder = new AlertDialog.Builder(this, DialogUtils.getDialogStyle());
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_swap_user, null);
                // The add icon is chosen to match the dark or light dialog theme.
                if (ThemeUtils.isDarkMode()) {
                    ((ImageButton) dialogView.findViewById(R.id.new_user)).setImageResource(R.drawable.baseline_add_white_24);
                } else {
                    ((ImageButton) dialogView.findViewById(R.id.new_user)).setImageResource(R.drawable.ic_add_black_24dp);
                }
                final ListView userLV = (ListView) dialogView.findViewById(R.id.swap_user_dialog_list);
                final ArrayList<String> users = UsersUtils.getUsersArray();
                builder.setView(dialogView);
                final AlertDialog alertDialog = builder.create();
                SwapUserArrayAdapter adapter = new SwapUserArrayAdapter(this, R.layout.dialog_swap_user_item, R.id.dialog_swap_user_text, users, alertDialog);
                userLV.setAdapter(adapter);
                // The list is sized at 160 pixels per user, so three users give a list 480 pixels
                // tall.
                userLV.getLayoutParams().height = (160 * users.size());
                dialogView.findViewById(R.id.new_user).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new-user dialog opens only while the count is below the allowed
                        // number. Otherwise a dialog is given that allowed number. The swap dialog
                        // is dismissed in both cases.
                        if (UsersUtils.getCurrentNumberUsers() < UsersUtils.getNumberAllowedUsers()) {
                            NewUserDialog newDialog = new NewUserDialog();
                            DialogFragment dialog = newDialog.newInstance(NewUserDialog.DIALOG_NEW_USER, activity);
                            dialog.show(getSupportFragmentManager(), "Add New User Dialog");
                        } else {
                            CustomDialog alert2 = new CustomDialog();
                            DialogFragment alert = alert2.newInstance(7, String.valueOf(UsersUtils.getNumberAllowedUsers()));
                            alert.show(getSupportFragmentManager(), "Purchase Users Dialog");
                        }
                        alertDialog.dismiss();
                    }
                });
                userLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Rows are found by findViewWithTag with their index, so this relies on
                        // each row view being tagged with its position. The clicked row's radio
                        // button is checked and its text becomes the user, and every other row is
                        // unchecked.
                        int len = users.size();
                        for (int x = 0; x < len; x++) {
                            if (x == position) {
                                View v = userLV.findViewWithTag(position);
                                ((RadioButton) v.findViewById(R.id.dialog_swap_user_radiobutton)).setChecked(true);
                                String userSelected = ((TextView) v.findViewById(R.id.dialog_swap_user_text)).getText().toString();
                                setUser(userSelected);
                            } else {
                                View v = userLV.findViewWithTag(x);
                                RadioButton radioButton = (RadioButton) v.findViewById(R.id.dialog_swap_user_radiobutton);
                                radioButton.setChecked(false);
                            }

                        }
                        Intent restartIntent = new Intent();
                        restartIntent.setClassName("rentarel.gymbuddy", "rentarel.gymbuddy" + activity);
                        // With FLAG_ACTIVITY_SINGLE_TOP, an instance already at the top of the
                        // task receives the intent instead of a new one being created.
                        restartIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(restartIntent);
                        alertDialog.dismiss();
                    }

                });
                alertDialog.show();
                break;
            case R.id.selectDateButton:
                {
                    SublimeDatePickerListener listener = new SublimeDatePickerListener() {
                        @Override
                        public void onDateSelected(String date) {
                            setDate(date);
                        }
                    };
                    CustomSublimePickerFragment newFragment = new CustomSublimePickerFragment(listener);
                    newFragment.show(getSupportFragmentManager(), "SUBLIME_PICKER");
                }
                break;
            case R.id.button_save_set2:
                // Reaching the limit stops the save here. The near-limit warning below only shows
                // a dialog, and the save goes on.
                if (!NumberSetsUtils.canAddMoreSets()) {
                    CustomDialog newDialog = new CustomDialog();
                    DialogFragment dialog = newDialog.newInstance(8, null);
                    dialog.show(getSupportFragmentManager(), "Out of sets dialog");
                    return;
                }
                if (NumberSetsUtils.setLimitWarning()) {
                    CustomDialog newDialog = new CustomDialog();
                    DialogFragment dialog = newDialog.newInstance(8, null);
                    dialog.show(getSupportFragmentManager(), "Almost out of sets dialog");
                }
                // A comma typed as the decimal separator is read as a point.
                String weight = inputView.getWeightInputText().replace(",", ".");
                // kg and km are stored as lbs and miles, as every other screen stores them.
                if (unitSystem == UnitSystem.Metric && weight.length() > 0) {
                    // Only non-empty input is parsed. For example, "72,5" typed in kg becomes 72.5
                    // and then passes through kgToLbs, while a distance passes through kmToMiles
                    // instead.
                    double typed = Double.parseDouble(weight);
                    weight = String.valueOf(currentType == ExerciseType.DistanceAndTime ? GeneralUtils.kmToMiles(typed) : GeneralUtils.kgToLbs(typed));
                }
                String reps = inputView.getRepsInputText();
                String comment = commentField.getText().toString();
                // A blank or single-space comment is saved as empty. A real comment is cleared
                // from the field so the next set does not repeat it.
                if (comment == null || comment.equals("") || comment.equals(" ")) {
                    comment = "";
                } else {
                    commentField.setText("");
                }
                // The date keeps the picker's format, and currentType supplies the stored type
                // value. After the third save the counter reads "Sets saved: 3".
                SetsDBUtils.saveNewSet(exercise, user, comment, date, weight, reps, currentType.getValue(), "");
                count++;
                setsSaved.setText("Sets saved: " + count);
                break;
        }
    }

    private String getUnitMenuText() {
        // The label names the system the toggle would switch to, not the one in use.
        if (unitSystem == UnitSystem.Imperial) {
            return getString(R.string.switch_to) + " Metric";
        } else {
            return getString(R.string.switch_to) + " Imperial";
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the id that onOptionsItemSelected matches for the unit toggle.
        menu.add(0, 1, 0, getUnitMenuText());
        return true;
    }

    private void setWeightOrDistanceUnitText() {
        String weightUnit = "";
        // Only the weight and distance types get a header. Reps and Time views, or no view at all,
        // are left unchanged.
        if (inputView != null && currentType != null && (currentType == ExerciseType.WeightAndReps || currentType == ExerciseType.Barbell)) {
            if (unitSystem == UnitSystem.Imperial)
                weightUnit = "lbs";
            else
                weightUnit = "kg";
            inputView.setWeightHeaderText(getString(R.string.weight_text, weightUnit));
        } else if (inputView != null && currentType != null && currentType == ExerciseType.DistanceAndTime) {
            if (unitSystem == UnitSystem.Imperial)
                weightUnit = "mi.";
            else
                weightUnit = "km";
            inputView.setWeightHeaderText(getString(R.string.weight_text, weightUnit));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Flips the field, then relabels the item and the input header. Sets already saved are
            // unaffected, because conversion happens only at Save.
            case 1:
                if (unitSystem == UnitSystem.Imperial) {
                    unitSystem = UnitSystem.Metric;
                } else {
                    unitSystem = UnitSystem.Imperial;
                }
                item.setTitle(getUnitMenuText());
                setWeightOrDistanceUnitText();
                return true;
            default:
                // Every other id, the up arrow's included, returns false here without calling the
                // superclass.
                return false;
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_save_past_dates;
    }
}
