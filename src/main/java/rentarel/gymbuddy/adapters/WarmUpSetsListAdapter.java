/*
 * Lists the warm-up sets for an exercise, each given as a map holding an Integer "percent" and an
 * Integer "reps". Each row shows the percent and reps, and a weight taken from the one-rep max and
 * rounded to the exercise's weight increment, or to the global increment when the exercise has
 * none. The unit label follows the given unit system; no conversion is applied.
 */
package rentarel.gymbuddy.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.enums.UnitSystem;
import rentarel.gymbuddy.utilities.ExercisesDBUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;

public class WarmUpSetsListAdapter extends ArrayAdapter {

    /**
     * Each element must be a Map with Integer "percent" and "reps" entries. A missing key or
     * another value type fails in getView's cast or unboxing.
     */
    private ArrayList setsList;
    private int oneRM;
    private UnitSystem unitSystem;
    private String exercise;

    public WarmUpSetsListAdapter(Context context, UnitSystem unitSystem, ArrayList setsList, int oneRM, String exercise) {
        super(context, 0, setsList);

        this.setsList = setsList;
        this.oneRM = oneRM;
        this.unitSystem = unitSystem;
        this.exercise =  exercise;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // Recycled rows reuse the holder stored in the view's tag.
            convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.list_item_warmup_set, null);
            holder =  new ViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        Map warmup = (Map) setsList.get(position);

        int percent = (Integer)warmup.get("percent");
        holder.percentText.setText("("+ String.valueOf(percent) + "%)");

        int reps = (Integer) warmup.get("reps");
        // Only counts above 1 take the plural, so 0 shows the singular label.
        String repUnit = reps > 1 ? getContext().getString(R.string.reps) : getContext().getString(R.string.rep);
        holder.repsText.setText(String.valueOf(reps) + " " + repUnit);

        // For example, a one-rep max of 135 at 60% gives 81.0.
        double warmupWeight = ((double) oneRM * percent)/100.0;

        // round to nearest weight increment
        double increment = ExercisesDBUtils.getDefaultWeightIncrementForExercise(exercise);
        // An increment of 0 from the exercise record means none is set for it, so the global
        // preference is used.
        if (increment == 0)increment = PreferencesUtils.getWeightIncrement();

        // Continuing the example with an increment of 2.5: 81.0 / 2.5 = 32.4, which rounds to 32,
        // and 32 × 2.5 = 80.0.
        warmupWeight = increment * Math.round(warmupWeight/increment);

        String unit = unitSystem == UnitSystem.Metric ? " kg" : " lbs";

        // String.valueOf on a double keeps at least one decimal, so the row shows "80.0 kg" or
        // "80.0 lbs".
        holder.weightText.setText(String.valueOf(warmupWeight) + unit);

    return convertView;
    }

    private class ViewHolder {

        TextView percentText;
        TextView weightText;
        TextView repsText;

        public ViewHolder(View base) {
            percentText = (TextView) base.findViewById(R.id.list_item_warmup_set_percent);
            weightText = (TextView) base.findViewById(R.id.list_item_warmup_set_weight);
            repsText = (TextView) base.findViewById(R.id.list_item_warmup_set_reps);
        }

    } // ViewHolder
}
