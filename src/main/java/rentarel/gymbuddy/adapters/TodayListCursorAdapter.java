/*
 * Shows one exercise's logged sets as list rows inside a card, reading each row from a cursor. The
 * constructor reads the unit system from preferences and the exercise type from the cursor's first
 * row. That one type then decides, for every row, whether the weight or distance column is shown,
 * which unit label it gets, and whether the reps column is a count or a duration. Each bind
 * forwards touches on the row to the enclosing CardView, then fills the weight, reps and comment
 * views.
 */
package rentarel.gymbuddy.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.enums.ExerciseType;
import rentarel.gymbuddy.enums.UnitSystem;
import rentarel.gymbuddy.utilities.DialogUtils;
import rentarel.gymbuddy.utilities.ExerciseTypeUtils;
import rentarel.gymbuddy.utilities.GeneralUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;

public class TodayListCursorAdapter extends SimpleCursorAdapter {

    Context context;

    Cursor cursor;
    /**
     * Taken from the first row only, so all rows are formatted as one type; it stays null when the
     * cursor has no rows at construction.
     */
    ExerciseType exerciseType;
    UnitSystem unitSystem;


    public TodayListCursorAdapter(Context context, int layout, Cursor c, String[] from,
                                  int[] to) {

        super(context, layout, c, from, to, 0);

        this.context = context;

        this.cursor = c;
        PreferenceManager.getDefaultSharedPreferences(context);
        unitSystem = PreferencesUtils.getUnitSystem();
        // Besides reading the type, this leaves the cursor positioned on its first row.
        if (c.moveToFirst()) {

            exerciseType = ExerciseTypeUtils.getExerciseTypeWithValue(c.getString(c.getColumnIndex("exercise_type")));
        }


    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {

        // TodayRVAdapter closes a card's previous cursor when the card is rebound, so a bind
        // against a closed cursor fails loudly here instead of reading stale data.
        if (cursor.isClosed()) {
            throw new RuntimeException("Cursor closed in TodayListCursorAdapter");
        }

        // The superclass copies the mapped columns into their views; setWeight and setReps below
        // then overwrite those texts with formatted values.
        super.bindView(view, context, cursor);
        final ViewHolder holder = new ViewHolder(view);

        /**
         * <p>
         * Set onTouchLister to listen for touch events on list items and pass the events to the
         * CardView parent.
         * </p>
         */
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Assumes the row sits exactly three parents below the CardView; a different
                // layout nesting would make this cast fail.
                CardView cardView = (CardView) view.getParent().getParent().getParent();
                // Only the Y coordinate is rewritten, to the row's own Y plus 50dp. For example, a
                // row at y=80px on a 2x density screen is reported to the card at 80 + 100 =
                // 180px.
                MotionEvent newEvent = MotionEvent.obtain(motionEvent.getDownTime(), motionEvent.getEventTime(), motionEvent.getAction(),
                        motionEvent.getX(), view.getY() + GeneralUtils.dipsToPixels(50.0F), motionEvent.getMetaState());
                cardView.onTouchEvent(newEvent);
                // Returning true consumes the event, so the row itself gets no further handling of
                // the touch.
                return true;
            }
        });

        try {
            // DistanceAndTime reuses the weight column for distance. Reps and Time hide it, and
            // any other type leaves whatever the superclass bound.
            if (exerciseType == ExerciseType.Barbell
                    || (exerciseType == ExerciseType.WeightAndReps
                    || (exerciseType == ExerciseType.DistanceAndTime))) {
                setWeight(holder, cursor);
            } else if (exerciseType == ExerciseType.Reps
                    || (exerciseType == ExerciseType.Time)) {
                holder.weight.setVisibility(View.GONE);
            }
            setReps(holder, cursor);
            setComment(holder, cursor);



        } catch (Exception e) {
            // Any failure, such as a non-numeric weight or a null type, only prints a trace. The
            // row keeps whatever was bound before the failure.
            e.printStackTrace();
        }



    }

    /**
     * Stored values are treated as pounds or miles and are converted only when the metric system
     * is chosen. For example, WeightAndReps with weight "100" in metric shows lbsToKg(100.0)
     * followed by " kg".
     */
    private void setWeight(ViewHolder holder, Cursor cursor) {
        int weightColIndex = cursor.getColumnIndex("weight");
        String weightDisplay = cursor.getString(weightColIndex);

        String units = "";

        if (exerciseType.equals(ExerciseType.WeightAndReps) || exerciseType.equals(ExerciseType.Barbell)) {

            if (unitSystem == UnitSystem.Metric) {
                units = " kg"; //$NON-NLS-1$
                // Double.valueOf throws on a non-numeric string; that exception is caught in
                // bindView.
                weightDisplay = String.valueOf(GeneralUtils.lbsToKg(Double
                        .valueOf(weightDisplay)));
            } else {
                units = " lbs"; //$NON-NLS-1$
            }
        } else {
            if (unitSystem == UnitSystem.Metric) {
                units = " km";  //$NON-NLS-1$
                weightDisplay = String.valueOf(GeneralUtils.milesToKm(Double.parseDouble(weightDisplay)));
            } else
                units = " mi.";  //$NON-NLS-1$
        }
        holder.weight.setText(weightDisplay + units);
    }

    /**
     * The reps column holds either a count or, for the other types such as Time and
     * DistanceAndTime, a number of seconds passed to secondsToTime. A count of 1 gets the singular
     * label, and 0 or more than 1 get the plural.
     */
    private void setReps(ViewHolder holder, Cursor cursor) {
        int repsColIndex = cursor.getColumnIndex("reps");
        int repsValue = cursor.getInt(repsColIndex);

        String repsDisplay = "";

        if (exerciseType.equals(ExerciseType.WeightAndReps) || exerciseType.equals(ExerciseType.Barbell) || exerciseType.equals(ExerciseType.Reps)) {
            String unit = repsValue == 1 ? context.getString(R.string.rep) : context.getString(R.string.reps);
            repsDisplay = repsValue + " " + unit;
        } else
            repsDisplay = GeneralUtils.secondsToTime(repsValue);

        holder.reps.setText(repsDisplay);
    }

    private void setComment(ViewHolder holder, final Cursor cursor) {
        final String comment = cursor.getString(cursor.getColumnIndex("comment"));
        // A null or empty comment hides the button. INVISIBLE rather than GONE keeps its space, so
        // rows stay aligned.
        if (comment != null && comment.length() > 0) {
            holder.comment.setVisibility(View.VISIBLE);
            holder.comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener captures the comment string read at bind time. The dialog
                    // closes on a touch outside it.
                    AlertDialog dialog = new AlertDialog.Builder(context, DialogUtils.getDialogStyle())
                            .setMessage(comment).create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            });
        } else holder.comment.setVisibility(View.INVISIBLE);
    }

    /**
     * Built anew on every bindView rather than cached in the view's tag.
     */
    public class ViewHolder {
        private TextView weight;
        private TextView reps;
        private ImageButton comment;

        public ViewHolder(View base) {
            weight = (TextView) base.findViewById(R.id.today_list_item_weight);
            reps = (TextView) base.findViewById(R.id.today_list_item_reps);
            comment = (ImageButton) base.findViewById(R.id.today_comment);
        }
    }

}
