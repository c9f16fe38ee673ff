/*
 * Binds each row of a cursor of logged sets. A date header and underline appear only on the first
 * row of each run of equal dates. The weight or distance and the reps or time are formatted for
 * the exercise type and the unit system. A comment icon shows when a comment exists, and a
 * one-rep-max estimate is computed once the row's parent has been measured. The unit system is
 * read once in the constructor, so a later preference change only applies to a new adapter.
 */
package rentarel.gymbuddy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.enums.ExerciseType;
import rentarel.gymbuddy.enums.UnitSystem;
import rentarel.gymbuddy.objects.Date;
import rentarel.gymbuddy.utilities.GeneralUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;

public class SetsSectionedListAdapter extends SimpleCursorAdapter {

    private Context context;
    private UnitSystem unitSystem;
    private ExerciseType exerciseType;

    // Constructor
    public SetsSectionedListAdapter(Context context, int layout, Cursor c, String[] from, int[] to, ExerciseType exerciseType) {
        super(context, layout, c, from, to, 0);
        this.context = context;
        // Read once here, so every row bound by this adapter uses the same units.
        this.unitSystem = PreferencesUtils.getUnitSystem();
        this.exerciseType = exerciseType;
    }

    @Override
    public void bindView(View view, Context context, final Cursor cursor) {
        // A new holder is built on every bind, so each call repeats the view lookups.
        final ViewHolder viewHolder = new ViewHolder(view);

        String previousDate = null;

        // Get current date
        String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));

        // Get previous date
        if (cursor.getPosition() > 0 && cursor.moveToPrevious()) {
            previousDate = cursor.getString(cursor.getColumnIndexOrThrow("date"));
            cursor.moveToNext();
        }

        // Only display the date for the current item if it is not equal to the previous date
        if (previousDate == null || !previousDate.equals(date)) {
            viewHolder.date.setVisibility(View.VISIBLE);
            viewHolder.underline.setVisibility(View.VISIBLE);
        } else {
            viewHolder.date.setVisibility(View.GONE);
            viewHolder.underline.setVisibility(View.GONE);
        }

        setDate(viewHolder, cursor);

        // DistanceAndTime shows its distance in the weight view and its time through setReps. Reps
        // and Time hide the weight view.
        if (exerciseType == ExerciseType.Barbell || exerciseType == ExerciseType.WeightAndReps || exerciseType == ExerciseType.DistanceAndTime) {
            setWeight(viewHolder, cursor);
            setReps(viewHolder, cursor);
        } else if (exerciseType == ExerciseType.Reps || exerciseType == ExerciseType.Time) {
            viewHolder.weight.setVisibility(View.GONE);
            setReps(viewHolder, cursor);
        }

        setComment(viewHolder, cursor);

        // Reps is read as an int but stored as a double, so reps / 30 in setOneRM divides as
        // floating point rather than as integers.
        final double reps = cursor.getInt(cursor.getColumnIndexOrThrow("reps"));
        final double weight = cursor.getDouble(cursor.getColumnIndexOrThrow("weight"));

        // Posted so that it runs after layout, when the parent's measured width used in setOneRM
        // is known.
        viewHolder.oneRM.post(new Runnable() {
            @Override
            public void run() {
                setOneRM(viewHolder, reps, weight);
            }
        });
    }

    private void setDate(ViewHolder viewHolder, Cursor cursor) {
        String savedDate = cursor.getString(cursor.getColumnIndexOrThrow("date"));
        String formattedDate = Date.savedToDisplay(savedDate);
        viewHolder.date.setText(formattedDate);
    }

    /**
     * The stored value is shown as pounds (or miles for distance) and converted only when the unit
     * system is Metric. The result is printed with String.valueOf, so no decimal places are
     * trimmed.
     */
    private void setWeight(ViewHolder viewHolder, Cursor cursor) {
        String weight = cursor.getString(cursor.getColumnIndexOrThrow("weight"));
        String unit;
        if (exerciseType == ExerciseType.WeightAndReps || exerciseType == ExerciseType.Barbell) {
            unit = " " + context.getString(R.string.lbs);
            if (unitSystem == UnitSystem.Metric) {
                weight = String.valueOf(GeneralUtils.lbsToKg(Double.parseDouble(weight)));
                unit = " " + context.getString(R.string.kg);
            }
        } else {
            unit = " " + context.getString(R.string.mi);
            if (unitSystem == UnitSystem.Metric) {
                weight = String.valueOf(GeneralUtils.milesToKm(Double.parseDouble(weight)));
                unit = " " + context.getString(R.string.km);
            }
        }
        viewHolder.weight.setText(weight + unit);
    }

    private void setReps(ViewHolder viewHolder, Cursor cursor) {
        int reps = cursor.getInt(cursor.getColumnIndexOrThrow("reps"));
        // For Reps, Barbell and WeightAndReps this builds a label such as "1 rep" or "5 reps". For
        // any other type the reps column holds seconds and is shown as a time.
        if (exerciseType == ExerciseType.WeightAndReps || exerciseType == ExerciseType.Barbell || exerciseType == ExerciseType.Reps) {
            String repsLabel;
            if (reps == 1) {
                repsLabel = context.getString(R.string.rep);
            } else {
                repsLabel = context.getString(R.string.reps);
            }
            viewHolder.reps.setText(reps + " " + repsLabel);
        } else {
            viewHolder.reps.setText(GeneralUtils.secondsToTime(reps));
        }
    }

    private void setComment(ViewHolder viewHolder, Cursor cursor) {
        String comment = cursor.getString(cursor.getColumnIndexOrThrow("comment"));
        if (!comment.equals("")) {
            viewHolder.comment.setImageResource(R.drawable.comment_blue_24dp);
            viewHolder.comment.setVisibility(View.VISIBLE);
        } else {
            viewHolder.comment.setVisibility(View.GONE);
        }
    }

    private void setOneRM(ViewHolder viewHolder, double reps, double weight) {
        // Hidden for types other than WeightAndReps and Barbell, and whenever the parent row is
        // narrower than 130 dp.
        if (!(exerciseType.equals(ExerciseType.WeightAndReps) || exerciseType.equals(ExerciseType.Barbell))
                || ((View) viewHolder.oneRM.getParent()).getMeasuredWidth() < GeneralUtils.dipsToPixels(130)) {
            viewHolder.oneRM.setVisibility(View.GONE);
        } else {
            viewHolder.oneRM.setVisibility(View.VISIBLE);
            // Estimate is weight × (1 + reps/30). For example, 200 × 6 reps gives 200 × 1.2 = 240.
            // The value is then truncated to an int for display, after conversion to kg in Metric.
            double oneRM = round(weight * (1 + (reps / 30)), 2);
            if (unitSystem == UnitSystem.Metric) {
                viewHolder.oneRM.setText(String.valueOf((int) GeneralUtils.lbsToKg(oneRM)) + " 1RM");
            } else {
                viewHolder.oneRM.setText(String.valueOf((int) oneRM) + " 1RM");
            }
        }
    }

    /**
     * Rounds half up to the given number of decimal places, working from the exact binary value of
     * the double. For example, round(240.126, 2) gives 240.13. A negative places value throws
     * IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    public class ViewHolder {
        private TextView date;
        private TextView weight;
        private TextView reps;
        private ImageButton comment;
        private View underline;
        private LinearLayout secondRow;
        private View view;
        private TextView oneRM;

        public ViewHolder(View view) {
            date = view.findViewById(R.id.sets_list_item_date);
            weight = view.findViewById(R.id.sets_list_item_weight);
            reps = view.findViewById(R.id.sets_list_item_reps);
            comment = view.findViewById(R.id.sets_list_item_comment);
            underline = view.findViewById(R.id.sets_list_item_underline);
            secondRow = view.findViewById(R.id.sets_list_item_second_row);
            oneRM = view.findViewById(R.id.sets_list_item_1rm);
            this.view = view;
        }
    }
}
