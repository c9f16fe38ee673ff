/*
 * Robolectric tests that drive AddSetsWeightsActivity through its menu items and the dialogs they
 * open. They check results both in the dialog views and in the values stored through
 * BarbellUtilites, PreferencesUtils and ExercisesDBUtils. Every test first calls open, which
 * stores the user, the imperial unit system and the exercise before launching the activity, so
 * that data already exists when the activity is created. Dialogs from the platform fragment
 * manager are looked up by tag only after executePendingTransactions. The weight increment dialog
 * lives in the support fragment manager and is reached by idling the main looper instead.
 */
package rentarel.gymbuddy.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldedex.apps.lib.colorpicker.ColorPickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.enums.UnitSystem;
import rentarel.gymbuddy.utilities.BarbellUtilites;
import rentarel.gymbuddy.utilities.ExercisesDBUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;
import rentarel.gymbuddy.utilities.UsersUtils;

@RunWith(RobolectricTestRunner.class)
public class AddSetsWeightsActivityTest {

    @Test
    public void barbellCalculatorAddsAndRemovesPlatesAndReturnsItsWeight() {
        AddSetsWeightsActivity activity = open("My Squat", "barbell");
        ((EditText) activity.findViewById(R.id.weight_input)).setText("135");
        shadowOf(activity).clickMenuItem(R.id.add_sets_barbell);
        // Commits the fragment the menu click queued; without this, findFragmentByTag returns
        // null.
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment barbell = (DialogFragment) activity.getFragmentManager().findFragmentByTag("barbell");
        TextView weight = barbell.getDialog().findViewById(R.id.weight_input);
        // The calculator starts from the weight already typed in the activity.
        assertEquals("135", weight.getText().toString());

        // The selectable plates are numbered from the heaviest (45 lbs) down.
        barbell.getDialog().findViewById(1212125).performClick();
        // The first id is the 45 lb plate and +3 is the fourth heaviest, 5 lb. The total 135 +
        // 2×45 + 2×5 = 235 shows each tap adds the plate on both sides.
        barbell.getDialog().findViewById(1212125 + 3).performClick();
        assertEquals("235", weight.getText().toString());
        // Removes the last plate added, one 5 lb pair, so 235 drops to 225.
        barbell.getDialog().findViewById(R.id.remove_plate).performClick();
        assertEquals("225", weight.getText().toString());

        barbell.dismiss();
        // Runs the queued dismiss callbacks, which write the calculator's weight back into the
        // activity's field.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("225", ((EditText) activity.findViewById(R.id.weight_input)).getText().toString());
    }

    @Test
    public void plateSettingsAddAndDeletePlatesWithoutBringingBackADeletedOne() {
        AddSetsWeightsActivity activity = open("My Squat", "barbell");
        shadowOf(activity).clickMenuItem(R.id.add_sets_barbell);
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment barbell = (DialogFragment) activity.getFragmentManager().findFragmentByTag("barbell");
        barbell.getDialog().findViewById(R.id.edit_plates).performClick();
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment settings = (DialogFragment) activity.getFragmentManager().findFragmentByTag("barbell_settings");
        addPlate(settings, "35");
        ListView plates = settings.getDialog().findViewById(R.id.listview);
        // Heaviest first: 45, 35, 25, 10, 5, 2.5, 1.25
        plates.getAdapter().getView(5, null, plates).findViewById(R.id.list_item_dialog_barbell_settings_delete_plate).performClick();
        addPlate(settings, "55");
        // A lone "." is not a weight and must add nothing.
        addPlate(settings, ".");
        // 55 is sorted in first, 2.5 stays gone after the later saves, and the "." entry is
        // absent.
        assertEquals("[55.0, 45.0, 35.0, 25.0, 10.0, 5.0, 1.25]", BarbellUtilites.getWeights(UnitSystem.Imperial).toString());
        // Colours are kept per plate, so their count matches the seven weights.
        assertEquals(7, BarbellUtilites.getColors(UnitSystem.Imperial).size());

        // A plate given a new colour keeps it when its row is drawn again.
        int purple = activity.getColor(R.color.plate_purple);
        colorPicker(activity, plates).onColorSelected(purple);
        // The second call redraws row 0 and opens a new picker, whose starting colour must be the
        // purple just chosen.
        assertEquals(purple, colorPicker(activity, plates).getArguments().getInt("selected_color"));
    }

    /** Taps the first plate's colour; returns the colour picker that opens. */
    private static ColorPickerDialog colorPicker(AddSetsWeightsActivity activity, ListView plates) {
        plates.getAdapter().getView(0, null, plates).findViewById(R.id.list_item_dialog_barbell_settings_color).performClick();
        activity.getFragmentManager().executePendingTransactions();
        return (ColorPickerDialog) activity.getFragmentManager().findFragmentByTag("color_picker");
    }

    private static void addPlate(DialogFragment settings, String weight) {
        settings.getDialog().findViewById(R.id.add_plate).performClick();
        ((EditText) settings.getDialog().findViewById(R.id.add_plate_weight)).setText(weight);
        settings.getDialog().findViewById(R.id.save_plate).performClick();
    }

    @Test
    public void incrementsTakeOnlyNumbersAndTheWeightButtonsReadACommaDecimal() {
        AddSetsWeightsActivity activity = open("My Row", "weight&reps");
        shadowOf(activity).clickMenuItem(R.id.add_sets_weight_increment);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Weight Increment Dialog")).getDialog();
        // "." must be rejected, while 7.5 is kept and sorted between 5 and 10.
        for (String value : new String[] {".", "7.5"}) {
            ((EditText) dialog.findViewById(R.id.dialog_weight_increment_edittext)).setText(value);
            dialog.findViewById(R.id.dialog_weight_increment_button).performClick();
        }
        assertEquals("[1.0, 1.25, 2.5, 5.0, 7.5, 10.0]", PreferencesUtils.getWeightIncrementValuesArray().toString());

        EditText weight = activity.findViewById(R.id.weight_input);
        // The comma is read as a decimal separator, so the button starts from 100.5 rather than
        // failing to parse.
        weight.setText("100,5");
        activity.findViewById(R.id.button_up_weight).performClick();
        assertEquals("102.5", weight.getText().toString());
    }

    @Test
    public void warmUpsListForAWeight() {
        AddSetsWeightsActivity activity = open("My Deadlift", "weight&reps");
        List<Map<String, Integer>> warmups = new ArrayList<>();
        warmups.add(warmup(50, 5));
        warmups.add(warmup(75, 3));
        // The warm-ups are stored before the menu is clicked, because the dialog reads them when
        // it opens.
        ExercisesDBUtils.updateWarmupsSetsForUser("Ann", "My Deadlift", warmups);
        ((EditText) activity.findViewById(R.id.weight_input)).setText("200");

        shadowOf(activity).clickMenuItem(R.id.add_sets_warmups);
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("warmup");
        ListView list = dialog.getDialog().findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the 75% set, and 75% of 200 gives 150.0 in pounds under the imperial units set
        // by open.
        TextView weight = list.getAdapter().getView(1, null, list).findViewById(R.id.list_item_warmup_set_weight);
        assertEquals("150.0 lbs", weight.getText().toString());
    }

    @Test
    public void warmUpsListWithoutSetsTakesNoHeight() {
        AddSetsWeightsActivity activity = open("My Deadlift", "weight&reps");
        ExercisesDBUtils.updateWarmupsSetsForUser("Ann", "My Deadlift", new ArrayList<>());
        shadowOf(activity).clickMenuItem(R.id.add_sets_warmups);
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("warmup");
        ListView list = dialog.getDialog().findViewById(R.id.listview);
        assertEquals(0, list.getAdapter().getCount());
        // With no sets, the list is given zero height, so it takes no room in the dialog.
        assertEquals(0, list.getLayoutParams().height);
    }

    /**
     * Builds one warm-up set under the "percent" and "reps" keys, the map shape
     * updateWarmupsSetsForUser takes.
     */
    private static Map<String, Integer> warmup(int percent, int reps) {
        Map<String, Integer> set = new HashMap<>();
        set.put("percent", percent);
        set.put("reps", reps);
        return set;
    }

    /**
     * The user, units and exercise must be stored before build, because setup() runs the
     * activity's lifecycle through resume, and the activity finds its exercise by the "exercise"
     * extra.
     */
    private static AddSetsWeightsActivity open(String exercise, String type) {
        UsersUtils.addUser("Ann");
        PreferencesUtils.setUnitSystem(UnitSystem.Imperial);
        ExercisesDBUtils.addNewExercise(exercise, "Legs", type);
        return Robolectric.buildActivity(AddSetsWeightsActivity.class, new Intent().putExtra("exercise", exercise)).setup().get();
    }
}
