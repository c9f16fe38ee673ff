/*
 * Lists rest times per rep count in a RecyclerView and lets each one be edited. keys gives the rep
 * counts in display order and map holds the seconds for each; binding formats both through
 * RestTimeUtils. Tapping a time opens a timer dialog seeded from the map, whose plus and minus
 * buttons step by the user's timer increment. Saving persists the new seconds with setTimeForReps,
 * updates the map and relabels the row.
 */
package rentarel.gymbuddy.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.utilities.DialogUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;
import rentarel.gymbuddy.utilities.RestTimeUtils;

public class RestTimeAdapter extends RecyclerView.Adapter<RestTimeAdapter.ViewHolder> {

	private ArrayList<Integer> keys;

	/**
	 * Maps a rep count to its rest time in seconds; every key in keys needs an entry, since
	 * unboxing a missing value throws at bind.
	 */
	private HashMap<Integer, Integer> map;

	private Context context;
	private View view;


	public RestTimeAdapter(Context context, List keys, HashMap<Integer, Integer> restItems) {
		// The list passed in must be an ArrayList, or this cast throws.
		this.keys = (ArrayList<Integer>) keys;
		this.map = restItems;
		this.context = context;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_rest_time, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public int getItemCount() {
		return keys.size();
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		final Integer reps = keys.get(position);
		final int time = map.get(reps);

		holder.timeTV.setText(RestTimeUtils.secondsToTime(context, time));
		String repWord = (reps == 1) ? "rep" : "reps";
		// A count of 15 is labelled "15+ reps"; other counts show plainly, with "rep" only for 1.
		String plus = (reps == 15) ? "+" : "";
		holder.repsTV.setText(reps + plus + " " + repWord);

		holder.timeTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder adb = new AlertDialog.Builder(context,  DialogUtils.getDialogStyle());
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.dialog_timer, null);
				final EditText timeInput = (EditText) layout.findViewById(R.id.dialog_timer_input);
				final int increment = PreferencesUtils.getTimerIncrement();
				// Read from the map, which a save below updates, so the dialog opens on the latest time.
				timeInput.setText(RestTimeUtils.secondsToTime(context, map.get(reps)));
				layout.findViewById(R.id.timer_increment).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A negative result means the text is not a valid time, so nothing
						// changes; otherwise, for example, 90 seconds with an increment of 15
						// becomes the text for 105 seconds.
						int currentTime = RestTimeUtils.getTotalSeconds(context, timeInput.getText().toString());
						if (currentTime < 0)
							return;
						String time = RestTimeUtils.secondsToTime(context, currentTime + increment);
						timeInput.setText(time);
					}
				});
				layout.findViewById(R.id.timer_decrement).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int currentTime = RestTimeUtils.getTotalSeconds(context, timeInput.getText().toString());
						String time = RestTimeUtils.secondsToTime(context, currentTime - increment);
						// A null result, also from text that is no time, leaves the input unchanged.
						if (currentTime < 0 || time == null)
							return;
						timeInput.setText(time);
					}
				});
				// The autostart and default controls of the timer layout are hidden, so this
				// dialog only edits a time.
				layout.findViewById(R.id.timer_autostart).setVisibility(View.GONE);
				layout.findViewById(R.id.timer_default).setVisibility(View.GONE);
				adb.setView(layout);

				adb.setPositiveButton(context.getString(R.string.save), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String time = timeInput.getText().toString();
						int seconds = RestTimeUtils.getTotalSeconds(context, time);
						// Text that is not a valid time saves nothing and leaves the map and label
						// unchanged.
						if (seconds < 0)
							return;
						// Persists first, then updates the in-memory map so a reopened dialog or a
						// rebind shows the saved value.
						RestTimeUtils.setTimeForReps(seconds, reps);
						map.put(reps, seconds);
						// Shows the text as typed rather than reformatting the parsed seconds.
						holder.timeTV.setText(time);
						dialog.dismiss();
					}
				});

				adb.create().show();
			}
		});
	}

	/**
	 * Holds the time and rep labels; the time label also carries the click listener set during
	 * binding.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		private TextView timeTV;
		private TextView repsTV;

		ViewHolder(View itemView) {
			super(itemView);

			timeTV = (TextView) itemView.findViewById(R.id.list_item_rest_time_time);
			repsTV = (TextView) itemView.findViewById(R.id.list_item_rest_time_reps);
		}
	}
}
