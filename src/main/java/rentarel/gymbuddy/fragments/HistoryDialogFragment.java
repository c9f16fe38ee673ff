/*
 * Shows one day's logged sets for the current user in a dialog, grouped by exercise. The user can
 * share them as plain text or, for any day other than the one Date.getDate returns, add more sets.
 * newInstance stores the day as a zero-padded year/month/day string. onCreateDialog reads it,
 * queries the sets cursor, regroups the rows into arraylist through sortCursor and binds them with
 * fillList. share reads the same arraylist, and the cursor is closed on dismiss.
 */
package rentarel.gymbuddy.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.adapters.HistoryListAdapter;
import rentarel.gymbuddy.enums.ExerciseType;
import rentarel.gymbuddy.enums.UnitSystem;
import rentarel.gymbuddy.utilities.DialogUtils;
import rentarel.gymbuddy.utilities.ExerciseTypeUtils;
import rentarel.gymbuddy.utilities.GeneralUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;
import rentarel.gymbuddy.utilities.SetsDBUtils;
import rentarel.gymbuddy.utilities.ThemeUtils;

public class HistoryDialogFragment extends DialogFragment
{
	private ArrayAdapter adapter;
	private ListView list;
	private String date;
	private String currentUser = "";
	private Cursor setsCursor;
	private String displayDate;

	/**
	 * Distinct exercise names in order of first appearance in the cursor; numEx is their count.
	 */
	List exercises;
	int numEx;

	String current;
	/**
	 * One map per set with exercise, weight, reps, type and comment as strings, grouped by
	 * exercise. sortCursor fills it, and fillList and share read it.
	 */
	ArrayList<HashMap<String, Object>> arraylist;

	/**
	 * Example: a Date on the 7th of the fourth month gives month 04 and day 07, joined with
	 * slashes after the year. This is the string the sets query in onCreateDialog receives.
	 */
	HistoryDialogFragment newInstance(Date toDisplay)
	{
		HistoryDialogFragment frag = new HistoryDialogFragment();
		Bundle args = new Bundle();
		Calendar date = Calendar.getInstance();
		date.setTime(toDisplay);
		int cMonth = date.get(Calendar.MONTH);
		// Because the system month is off by 1 set it to 1-12
		cMonth += 1;
		int cDay = date.get(Calendar.DAY_OF_MONTH);
		int cYear = date.get(Calendar.YEAR);
		String day = String.valueOf(cDay);
		if (day.length() == 1) day = "0" + day;
		String month = String.valueOf(cMonth);
		if (month.length() == 1) month = "0" + month;

		args.putString("date", cYear + "/" + month + "/" + day);
		frag.setArguments(args);
		return frag;
	}
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		if(setsCursor != null)
			setsCursor.close();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), DialogUtils.getDialogStyle());
		date = getArguments().getString("date");

		displayDate = rentarel.gymbuddy.objects.Date.savedToDisplay(date);


		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_history, null);

		// The add-sets button starts the exercise picker by class name and passes the day, so new
		// sets are logged against it.
		if(!date.equals(rentarel.gymbuddy.objects.Date.getDate()))
			v.findViewById(R.id.history_add_sets).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.setClassName("rentarel.gymbuddy", "rentarel.gymbuddy" + getString(R.string.activity_select_exercise));
					intent.putExtra("date", date);
					startActivity(intent);
				}

			});
		else
			v.findViewById(R.id.history_add_sets).setVisibility(View.GONE);

		list = (ListView) v.findViewById(android.R.id.list);

		SpannableString title = new SpannableString(displayDate);
		int color = ThemeUtils.isDarkMode() ? getResources().getColor(R.color.light_blue):getResources().getColor(R.color.blue);
		title.setSpan(new ForegroundColorSpan(color), 0, displayDate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setTitle(title)
				.setView(v);

		currentUser = PreferencesUtils.getCurrentUser();
		// sortCursor must run before fillList and before the emptiness check below, since both
		// read arraylist.
		setsCursor = SetsDBUtils.getAllSetsForDateAndUserCursor(date, currentUser);
		sortCursor();
		fillList();

		ImageButton share = (ImageButton) v.findViewById(R.id.share_history_dialog);
		share.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				share();
			}

		});
		TextView ok = (TextView)v.findViewById(R.id.close_history_dialog);

		// Hide the share and close buttons when there are no sets
		if(arraylist.size()==0)
		{

			share.setVisibility(View.GONE);
			ok.setVisibility(View.GONE);
		}
		Dialog dialog = builder.create();
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Touching outside also closes the dialog, which still works when the close button is
		// hidden for an empty day.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * Builds a text summary from arraylist and hands it to the system share chooser. It adds a
	 * blank line and the exercise name whenever the name changes, then one line per set. Example
	 * in imperial units: a WeightAndReps set of 135 for 1 rep becomes 135 lbs, ten spaces, then 1
	 * followed by the singular rep string.
	 */
	private void share()
	{

		Toast.makeText(getActivity(), getString(R.string.preparing), Toast.LENGTH_LONG).show();
		String sendable = "";
		String current = "";
		for (int i = 0; i < arraylist.size(); i++)
		{
			HashMap<String, Object> map = arraylist.get(i);


			if (current == null || !current.equals(map.get("exercise")))
			{
				current = map.get("exercise").toString();
				sendable += "\n" + current + "\n";
			}
			String weight;
			String exerciseType = map.get("type").toString();
			ExerciseType type = ExerciseTypeUtils.getExerciseTypeWithValue(exerciseType);

			// Dont display weight if the exercise has no 'weight'
			if(type != ExerciseType.Reps && type != ExerciseType.Time)
			{
				weight = map.get("weight").toString();

				UnitSystem system = PreferencesUtils.getUnitSystem();
				// WeightAndReps and Barbell values are pounds. Every other type that reaches here
				// is treated as miles, and metric converts these to kg or km.
				if (system != UnitSystem.Metric)
				{
					if (type.equals(ExerciseType.WeightAndReps) || type.equals(ExerciseType.Barbell))
					{
						weight += " lbs";
					} else
					{
						weight += " mi.";
					}
				} else
				{

					if (type.equals(ExerciseType.WeightAndReps) || type.equals(ExerciseType.Barbell))
					{
						weight = String.valueOf(GeneralUtils.lbsToKg(Double.parseDouble(weight))) + " kg";

					} else
					{
						weight = String.valueOf(GeneralUtils.milesToKm(Double.parseDouble(weight))) + " km";
					}
				}
				sendable += weight + "          ";
			}
			String reps = map.get("reps").toString();

			if(type.equals(ExerciseType.WeightAndReps) || type.equals(ExerciseType.Barbell) || type.equals(ExerciseType.Reps))
			{
				int repCount = Integer.parseInt(reps);
				// A negative count keeps the raw number with no unit word.
				if(repCount >= 0)
				{
					reps = repCount + " ";
					reps += repCount == 1 ? getString(R.string.rep) : getString(R.string.reps);
				}
			}
			else
			{
				// Every other type stores seconds in reps, shown through secondsToTime.
				reps = GeneralUtils.secondsToTime(Integer.parseInt(reps));
			}

			sendable += reps + "\n";
		}

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, sendable);
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, getString(R.string.share_workout)));

	}

	/**
	 * Regroups the cursor rows by exercise without reordering sets within an exercise. One pass
	 * collects the distinct names, then one full pass per name copies its rows, so the work grows
	 * with exercises times rows. An empty cursor leaves arraylist empty.
	 */
	private void sortCursor()
	{
		arraylist = null;
		arraylist = new ArrayList<>();
		numEx = 0;
		exercises = new ArrayList<String>();
		int i = 0;
		// Find all exercises
		setsCursor.moveToFirst();
		while (!setsCursor.isAfterLast())
		{   // First make a set of the exercises, an array is fine because we 
			// need to go through each of them individually

			current = setsCursor.getString(setsCursor.getColumnIndex("exercise"));
			if (!exercises.contains(current))
			{
				exercises.add(current);
				numEx++;
			}
			setsCursor.moveToNext();
		}
		// Get the data for each exercise, one at a time
		for (i = 0; i < numEx; i++)
		{
			setsCursor.moveToFirst();
			while (!setsCursor.isAfterLast())
			{
				current = setsCursor.getString(setsCursor.getColumnIndex("exercise"));
				if (current.equals(exercises.get(i)))
				{
					String w = setsCursor.getString(setsCursor.getColumnIndex("weight"));
					String r = setsCursor.getString(setsCursor.getColumnIndex("reps"));
					String type = setsCursor.getString(setsCursor.getColumnIndex("exercise_type"));
					String comment = setsCursor.getString(setsCursor.getColumnIndex("comment"));
					HashMap<String, Object> map = new HashMap<>();
					map.put("exercise", current);
					map.put("weight", w);
					map.put("reps", r);
					map.put("type", type);
					map.put("comment", comment);
					arraylist.add(map);
				}
				setsCursor.moveToNext();
			}
		}
	}

	public void fillList()
	{
		// Keys of each arraylist map, paired by position with the list-item views that show them.
		String STRINGS[] = {"exercise", "weight", "reps"};
		int IDS[] = {R.id.history_list_item_exercise, R.id.history_list_item_weight, R.id.history_list_item_reps};

		adapter = new HistoryListAdapter(getActivity(), arraylist, R.layout.list_item_history, STRINGS, IDS, true);


		list.setAdapter(adapter);
	}
}
