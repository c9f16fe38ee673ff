/*
 * Binds rows of one exercise's history from a cursor, grouping rows under a date header and
 * formatting the stored weight and reps columns for the exercise type and the unit preference. The
 * constructor reads the exercise type from the first row only, so every row is formatted as that
 * one type. bindView lets SimpleCursorAdapter fill the mapped columns first, then overwrites the
 * date, weight and reps views. Weights are converted with lbsToKg and distances with milesToKm
 * only under the metric setting.
 */
package rentarel.gymbuddy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.enums.ExerciseType;
import rentarel.gymbuddy.enums.UnitSystem;
import rentarel.gymbuddy.objects.Date;
import rentarel.gymbuddy.utilities.ExerciseTypeUtils;
import rentarel.gymbuddy.utilities.GeneralUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;

public class ExerciseHistoryListAdapter extends SimpleCursorAdapter {

//==================================================================================================
// Member Variables
//==================================================================================================

    private Context context;
    private UnitSystem unitSystem;
    private ExerciseType exerciseType;

//==================================================================================================
// Constructor
//==================================================================================================

    public ExerciseHistoryListAdapter (Context context, int layout, Cursor cursor, String[] from, int[] to) {
        super(context, layout, cursor, from, to, 0);
        this.context = context;
        unitSystem = PreferencesUtils.getUnitSystem();

        // An empty cursor leaves exerciseType null, and bindView then sets no values beyond what
        // the superclass wrote.
        if(cursor.moveToFirst()) {
            exerciseType = ExerciseTypeUtils.getExerciseTypeWithValue(cursor.getString(cursor.getColumnIndexOrThrow("exercise_type")));
        }
    }

//==================================================================================================

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        super.bindView(view, context, cursor);

        // Views are looked up again on every bind; nothing is cached in the tag.
        ViewHolder holder = new ViewHolder(view);

        // Date
        String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
        String previousDate = null;

        // The previous row's date decides whether this row opens a new date group. Example: dates
        // X, X, Y show the header and underline on the first and third rows only.
        if (cursor.getPosition() > 0) {
            if (cursor.moveToPrevious()) {
                previousDate = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                // Moving back to the current row matters because setDate and the value setters
                // below read the cursor at its current position.
                cursor.moveToNext();
            }
        }

        if (previousDate != null && previousDate.equals(date)) {
            holder.date.setVisibility(View.GONE);
            holder.underline.setVisibility(View.GONE);
        }
        else {
            holder.date.setVisibility(View.VISIBLE);
            holder.underline.setVisibility(View.VISIBLE);
        }

        setDate(holder, cursor);

        // Values
        if (exerciseType == ExerciseType.Barbell || exerciseType == ExerciseType.WeightAndReps || exerciseType == ExerciseType.DistanceAndTime) {
            setWeight(holder, cursor);
            setReps(holder, cursor);
        }
        else if (exerciseType == ExerciseType.Reps || exerciseType == ExerciseType.Time) {
            holder.weight.setVisibility(View.GONE);
            setReps(holder, cursor);
        }
    }

//==================================================================================================
// Prefilling Helper Methods
//==================================================================================================

    // Date

    private void setDate (ViewHolder holder, Cursor cursor) {

        String result = cursor.getString(cursor.getColumnIndexOrThrow("date"));
        result = Date.savedToDisplay(result);
        holder.date.setText(result);
    }

    // Weight

    private void setWeight (ViewHolder holder, Cursor cursor) {
        // For DistanceAndTime the weight column holds a distance. The stored text is parsed as a
        // double only when converting to metric; imperial shows it unchanged.
        String weight = cursor.getString(cursor.getColumnIndexOrThrow("weight"));
        String unit = "";
        if (exerciseType.equals(ExerciseType.WeightAndReps) || exerciseType.equals(ExerciseType.Barbell)) {
            if (unitSystem == UnitSystem.Metric) {
                unit = " kg";
                weight = String.valueOf(GeneralUtils.lbsToKg(Double.parseDouble(weight)));
            } else {
                unit = " lbs";
            }
        } else {
            if (unitSystem == UnitSystem.Metric) {
                unit = " km";
                weight = String.valueOf(GeneralUtils.milesToKm(Double.parseDouble(weight)));
            } else {
                unit = " mi.";
            }
        }
        holder.weight.setText(weight + unit);
    }

    // Reps

    private void setReps (ViewHolder holder, Cursor cursor) {

        int reps = cursor.getInt(cursor.getColumnIndexOrThrow("reps"));
        String result;
        String repsString = context.getString(R.string.reps);

        // For the counting types the column is a rep count: 1 gives "1" plus the singular rep
        // string, 8 gives "8" plus the plural one, and a negative count leaves the text
        // super.bindView set. For every other type the column is passed to secondsToTime instead.
        if (exerciseType.equals(ExerciseType.WeightAndReps) || exerciseType.equals(ExerciseType.Barbell) || exerciseType.equals(ExerciseType.Reps)) {
            if (reps >= 0) {
                if (reps == 1) {
                    repsString = context.getString(R.string.rep);
                }

                result = String.valueOf(reps) + " " + repsString;
                holder.reps.setText(result);
            }
        }
        else {
            result = GeneralUtils.secondsToTime(reps);
            holder.reps.setText(result);
        }
    }

//==================================================================================================
// ViewHolder
//==================================================================================================

    public class ViewHolder {

        private TextView date;
        private TextView weight;
        private TextView reps;
        private View underline;

        public ViewHolder (View view) {
            date = (TextView) view.findViewById(R.id.exercise_history_list_item_date);
            weight = (TextView) view.findViewById(R.id.exercise_history_list_item_weight);
            reps = (TextView) view.findViewById(R.id.exercise_history_list_item_reps);
            underline = view.findViewById(R.id.exercise_history_list_item_underline);
        }
    }
}
