/*
 * Renders a workout history list from maps with exercise, type, weight, reps and comment entries.
 * Consecutive rows of the same exercise are grouped, so the exercise name and underline appear
 * only on the first row of a run. Rows with no weight show just the name. Other rows show weight
 * or distance in the chosen unit system, plus reps or a time, picked by the exercise type from
 * ExerciseTypeUtils. A comment icon appears when a comment is present and opens it in a dialog.
 */
package rentarel.gymbuddy.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.enums.ExerciseType;
import rentarel.gymbuddy.enums.UnitSystem;
import rentarel.gymbuddy.utilities.DialogUtils;
import rentarel.gymbuddy.utilities.ExerciseTypeUtils;
import rentarel.gymbuddy.utilities.GeneralUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;

public class HistoryListAdapter extends ArrayAdapter<HashMap<String, Object>> {
	public class ViewHolder {
		public LinearLayout secondRow;
		public TextView exercise;
		public TextView weight;
		public TextView reps;
		public ImageButton comment;
		public View underline;

		public ViewHolder(View convertView) {
			secondRow = (LinearLayout) convertView.findViewById(R.id.history_list_item_second_row);
			exercise = (TextView) convertView.findViewById(R.id.history_list_item_exercise);
			underline = convertView.findViewById(R.id.history_list_item_underline);
			weight = (TextView) convertView.findViewById(R.id.history_list_item_weight);
			reps = (TextView) convertView.findViewById(R.id.history_list_item_reps);
			comment = (ImageButton) convertView.findViewById(R.id.history_list_item_comment);
		}
	}

	Context context;
	/**
	 * The same list handed to ArrayAdapter, read by index in getView; neighbouring rows are
	 * compared, so its order matters.
	 */
	private ArrayList<HashMap<String, Object>> list;
	boolean calendar;

	public HistoryListAdapter(Context context, ArrayList<HashMap<String, Object>> list, int resource, String[] from, int[] to, boolean isCal) {
		super(context, 0, list);
		this.context = context;
		this.list = list;
		this.calendar = isCal;
		PreferenceManager.getDefaultSharedPreferences(context);
	}

	@SuppressWarnings("ResultOfMethodCallIgnored")
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_item_history, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each map needs exercise and type entries, since toString on a missing one throws.
		String exercise = list.get(position).get("exercise").toString();
		ExerciseType exerciseType = ExerciseTypeUtils.getExerciseTypeWithValue(list.get(position).get("type").toString());
		// set exercise if it's first or previous is a different exercise
		if (position > 0 && list.get(position - 1).get("exercise").equals(exercise)) {
			holder.exercise.setVisibility(View.GONE);
			holder.underline.setVisibility(View.GONE);
		} else {
			holder.exercise.setText(exercise);
			holder.exercise.setVisibility(View.VISIBLE);
			holder.underline.setVisibility(View.VISIBLE);
		}
		// An empty or missing weight marks a name-only row, and the early return skips the reps
		// and comment views.
		if (list.get(position).get("weight") == null || list.get(position).get("weight").toString().equals("")) {
			holder.secondRow.setVisibility(View.GONE);
			holder.underline.setVisibility(View.GONE);
			holder.exercise.setClickable(true);
			return convertView;
		} else {
			holder.secondRow.setVisibility(View.VISIBLE);
			holder.weight.setVisibility(View.VISIBLE);
			String weight = list.get(position).get("weight").toString();
			// Stored weights are pounds and distances miles; metric mode converts them, so a
			// Barbell row holding "225" shows the lbsToKg result followed by " kg".
			if (PreferencesUtils.getUnitSystem() == UnitSystem.Metric) {
				if (exerciseType.equals(ExerciseType.WeightAndReps) ||
						exerciseType.equals(ExerciseType.Barbell)) {
					Double kilos = GeneralUtils.lbsToKg(Double.parseDouble(weight));
					holder.weight.setText(String.valueOf(kilos) + " kg");
				} else if (exerciseType.equals(ExerciseType.DistanceAndTime)) {
					Double kilometres = GeneralUtils.milesToKm(Double.parseDouble(weight));
					holder.weight.setText(String.valueOf(kilometres) + " km");
				} else {
					// Types with neither weight nor distance hide the field in metric mode but
					// show empty text in imperial mode.
					holder.weight.setVisibility(View.GONE);
				}
			} else {
				if (exerciseType.equals(ExerciseType.WeightAndReps) ||
						exerciseType.equals(ExerciseType.Barbell)) {
					holder.weight.setText(weight + " lbs");
				} else if (exerciseType.equals(ExerciseType.DistanceAndTime)) {
					holder.weight.setText(weight + " mi.");
				} else {
					holder.weight.setText("");
				}
			}
			String reps = list.get(position).get("reps").toString();
			// For these types the reps entry is a count; for every other type it holds seconds,
			// shown through secondsToTime.
			if (exerciseType.equals(ExerciseType.WeightAndReps) ||
					exerciseType.equals(ExerciseType.Barbell) ||
					exerciseType.equals(ExerciseType.Reps)) {
				int x = Integer.parseInt(reps);
				if (x >= 0) {
					// The singular word is used only for exactly one, so 1 gives "1 rep" while 0
					// or 8 get the plural word.
					reps = (x == 1) ? context.getString(R.string.rep) : context.getString(R.string.reps);
					holder.reps.setText(x + " " + reps);
				}
			} else {
				reps = GeneralUtils.secondsToTime(Integer.parseInt(reps));
				holder.reps.setText(reps);
			}
		}

		// Every row that reaches here needs a comment entry; an empty string hides the icon.
		final String comment = list.get(position).get("comment").toString();
		if (!comment.equals("")) {
			holder.comment.setImageResource(R.drawable.comment_blue_24dp);
			holder.comment.setVisibility(View.VISIBLE);
		} else {
			holder.comment.setVisibility(View.GONE);
		}

		// Set on every bind so a recycled row opens its current comment, not one from an earlier
		// binding.
		holder.comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder adb = new AlertDialog.Builder(getContext(), DialogUtils.getDialogStyle());
				AlertDialog alertDialog = adb.create();
				alertDialog.setMessage(comment);
				alertDialog.setCanceledOnTouchOutside(true);
				alertDialog.show();
			}
		});

		return convertView;
	}

}
