package rentarel.gymbuddy.activities;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.dialogs.BarbellDialogFragment;
import rentarel.gymbuddy.dialogs.CustomDialog;
import rentarel.gymbuddy.dialogs.WarmUpsDialogFragment;
import rentarel.gymbuddy.enums.ExerciseType;
import rentarel.gymbuddy.interfaces.BarbellDismissListener;
import rentarel.gymbuddy.utilities.ExercisesDBUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;
import rentarel.gymbuddy.utilities.SetsDBUtils;

/**
 * The add-sets screen for Weight & Reps and Barbell exercises: adds the barbell plate calculator,
 * warm-up sets and the exercise's weight increment.
 */
public class AddSetsWeightsActivity extends AddSetsActivity implements BarbellDismissListener {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.add_sets_weights, menu);
        menu.findItem(R.id.add_sets_barbell).setVisible(currentType == ExerciseType.Barbell);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_sets_barbell:
                // Both dialogs are framework DialogFragments and find themselves again by tag.
                BarbellDialogFragment.newInstance(getInputWeight(), unitSystem, ExercisesDBUtils.getBarbellWeight(exercise))
                        .show(getFragmentManager(), "barbell");
                return true;
            case R.id.add_sets_warmups:
                WarmUpsDialogFragment.newInstance(getWarmupWeight(), unitSystem, user, exercise)
                        .show(getFragmentManager(), "warmup");
                return true;
            case R.id.add_sets_weight_increment:
                new CustomDialog().newInstance(CustomDialog.DIALOG_WEIGHT_INCREMENT, exercise)
                        .show(getSupportFragmentManager(), "Weight Increment Dialog");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBarbellDialogDismissed(String weight) {
        inputView.setWeightInput(weight);
    }

    private String getInputWeight() {
        String weight = inputView.getWeightInputText();
        return TextUtils.isEmpty(weight) ? "0" : weight;
    }

    /**
     * The warm-up basis: with the "1RM" setting the estimated one-rep max (Epley) of the heaviest
     * set of the last day, otherwise (or with no sets yet) the weight in the input.
     */
    private int getWarmupWeight() {
        double weight;
        try {
            weight = Double.parseDouble(getInputWeight().replace(",", "."));
        } catch (NumberFormatException e) {
            weight = 0;
        }
        if (PreferencesUtils.getSettingWarmupWeight().equals("1RM")) {
            Cursor cursor = SetsDBUtils.getExerciseMaxWeightForLastDay(user, exercise);
            if (cursor.moveToFirst()) {
                double maxWeight = Double.parseDouble(toDisplayed(cursor.getDouble(cursor.getColumnIndexOrThrow("weight"))));
                weight = maxWeight * (1 + cursor.getInt(cursor.getColumnIndexOrThrow("reps")) / 30.0);
            }
            cursor.close();
        }
        return (int) Math.round(weight);
    }
}
