/*
 * Shows one workout's exercises for the current user as a drag-sortable list. Consecutive superset
 * rows that share a group are folded into one superset item. Drags reorder the adapter and save
 * positions at once, and positions are also saved on stop. Tapping a set count opens a picker that
 * writes the new count to the database, and the add button opens an exercise picker. Starting the
 * workout flattens the list into WorkoutItems, hands them to Workout and opens the set-entry
 * screen for the first exercise.
 */
package rentarel.gymbuddy.activities;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.adapters.EditWorkoutAdapter;
import rentarel.gymbuddy.application.GymBuddyApplication;
import rentarel.gymbuddy.dialogs.DialogExercisePicker;
import rentarel.gymbuddy.objects.EditWorkoutItem;
import rentarel.gymbuddy.objects.EditWorkoutItemSuperset;
import rentarel.gymbuddy.objects.Workout;
import rentarel.gymbuddy.objects.WorkoutItem;
import rentarel.gymbuddy.utilities.DialogUtils;
import rentarel.gymbuddy.utilities.ExerciseTypeUtils;
import rentarel.gymbuddy.utilities.ExercisesDBUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;
import rentarel.gymbuddy.utilities.ThemeUtils;
import rentarel.gymbuddy.utilities.WorkoutsDBUtils;

public class EditWorkoutActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	private DragSortListView	list;
	private String				workoutName;
	private EditWorkoutAdapter	workoutAdapter;
	/**
	 * Latest cursor from the loader. fillList builds items from it, and addExercise scans it for
	 * duplicates; both move its position.
	 */
	private Cursor				cursor;
	private static final int	LOADER	= 0;
	private Tracker				mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(ThemeUtils.getTheme());
		setContentView(R.layout.activity_edit_workout);

		setupToolbar();

		list = (DragSortListView) findViewById(R.id.edit_workout_list);
		// A float alpha of 1.0 draws the dragged row fully opaque.
		list.setFloatAlpha(1.0f);

		list.setEmptyView(findViewById(R.id.empty));
		list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

		// Get tracker.
		mTracker = ((GymBuddyApplication) getApplication()).getDefaultTracker();
		// Set screen name.
		mTracker.setScreenName("EditWorkoutActivity");
		// Send a screen view.
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// initLoader reuses the existing loader on later resumes instead of querying anew.
		getLoaderManager().initLoader(LOADER, null, this);
	}

	@Override
	protected void onStop() {
		if (workoutAdapter != null) {
			// The adapter is null when the loader has not yet delivered, so there is nothing to
			// save.
			workoutAdapter.savePositions();
		}

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		getSupportLoaderManager().destroyLoader(LOADER);
		super.onDestroy();
	}

	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.edit_workout_toolbar);
		toolbar.setTitleTextColor(getResources().getColor(R.color.white));

		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_24dp);

		// The "workout" extra names the workout for the title, the loader query and every database
		// update; it is null when the intent lacks it.
		workoutName = getIntent().getStringExtra("workout");
		actionBar.setTitle(workoutName);

		toolbar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String info = WorkoutsDBUtils.getWorkoutInfo(workoutName);
				String text;

				// Info that is null or empty shows only the name; for example "Push" with info
				// "Chest day" shows "Push", a blank line, then "Chest day".
				if (info != null && info.length() > 0) {
					text = workoutName + "\n\n" + info;
				} else {
					text = workoutName;
				}

				AlertDialog dialog = new AlertDialog.Builder(EditWorkoutActivity.this).setMessage(text).create();

				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		});
	}

	private void fillList() {
		ArrayList<EditWorkoutItem> lst = new ArrayList<EditWorkoutItem>();

		boolean isSuperset;

		// Fill the list using lst, which will contain only individual
		// exercises or superset items (which will also have a sublist that
		// contains the exercises in the superset). The regular items will
		// contain a boolean (isSuperset), which will tell the ListView whether
		// to inflate R.layout.list_item_edit_workout or
		// R.layout.list_item_edit_workout_superset

		cursor.moveToFirst();
		// Grouping depends on cursor order. Rows A (group 2), B (group 2), regular C, then D
		// (group 2) give superset(A,B), C and superset(D), because D's predecessor is not a
		// superset and the last group number falls back to -1.
		while (!cursor.isAfterLast()) {
			String exName = cursor.getString(cursor.getColumnIndexOrThrow("exercise"));
			int sets = cursor.getInt(cursor.getColumnIndexOrThrow("number_sets"));
			int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

			isSuperset = (cursor.getInt(cursor.getColumnIndexOrThrow("is_superset")) == 1);

			EditWorkoutItem item = new EditWorkoutItem(id, exName, sets, isSuperset);
			cursor.getInt(cursor.getColumnIndexOrThrow("position"));

			if (isSuperset) {
				// Get the group number of the last superset in the list
				// (if the last item is a superset)
				int lastSupersetGroupNumber = -1;
				// Only the item immediately before can be extended, so a superset continues only
				// while its rows are adjacent.
				if (lst.size() > 0 && lst.get(lst.size() - 1) instanceof EditWorkoutItemSuperset) {
					EditWorkoutItemSuperset currentSuperset = (EditWorkoutItemSuperset) lst.get(lst.size() - 1);
					lastSupersetGroupNumber = currentSuperset.getGroupNumber();
				}

				int supersetGroupNumber = cursor.getInt(cursor.getColumnIndexOrThrow("superset_group"));

				// If this is the first item in a new superset group, create a
				// new superset object
				if (supersetGroupNumber != lastSupersetGroupNumber) {
					EditWorkoutItemSuperset superset = new EditWorkoutItemSuperset();
					superset.addItem(item);
					superset.setGroupNumber(supersetGroupNumber);
					superset.setIsSuperset(true);
					lst.add(superset);
				} else {
					// This is a superset item that is part of an existing
					// superset, add it to that superset
					EditWorkoutItemSuperset existingSuperset = (EditWorkoutItemSuperset) lst.get(lst.size() - 1);
					existingSuperset.addItem(item);
				}

			} else {
				// This is a regular item, so add it to the list
				lst.add(item);
			}
			cursor.moveToNext();
		}

		// A new adapter is built for every cursor the loader delivers.
		workoutAdapter = new EditWorkoutAdapter(this, R.layout.list_item_edit_workout, lst, list, workoutName);
		list.setAdapter(workoutAdapter);

		list.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				// A drop onto its own slot changes nothing. Otherwise the item is removed and
				// reinserted at the target index, and the new order is saved at once.
				if (from != to) {
					EditWorkoutItem item = workoutAdapter.getItem(from);
					workoutAdapter.remove(item);
					workoutAdapter.insert(item, to);
					workoutAdapter.savePositions();
				}
			}
		});
	}

	/**
	 * Handle clicks on the number of sets and on the add exercise button
	 *
	 * @param v the view that was clicked
	 */
	public void editWorkoutClickHandler(View v) {
		switch (v.getId()) {
			case R.id.list_item_edit_workout_sets:
				// The exercise name is found through the row layout: the second child of the
				// clicked view's grandparent. Changing that layout changes which text is read
				// here.
				final String ex = ((TextView) ((LinearLayout) v.getParent().getParent()).getChildAt(1)).getText().toString();
				final String sets = ((TextView) v).getText().toString();

				androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, DialogUtils.getDialogStyle());
				View dialogView = getLayoutInflater().inflate(R.layout.sets_number_picker_dialog, null);
				builder.setView(dialogView);

				final NumberPicker picker = (NumberPicker) dialogView.findViewById(R.id.sets_number_picker);
				picker.setMinValue(1);
				picker.setMaxValue(30);
				// The picker starts at the count currently shown in the tapped view, which must
				// parse as an integer.
				picker.setValue(Integer.parseInt(sets));

				builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only Save writes; dismissing the dialog any other way leaves the stored
						// count as it was.
						int numberSets = picker.getValue();
						// Update value in database
						WorkoutsDBUtils.updateNumberSets(workoutName, ex, numberSets);
					}
				});

				androidx.appcompat.app.AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				break;
			case R.id.fab:
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				// Create and show the dialog.
				DialogExercisePicker pickerDialog = new DialogExercisePicker();
				// The picker dialog is shown through a fragment transaction tagged with this name.
				pickerDialog.show(ft, "Exercise Picker Dialog");
				break;
		}
	}

	/**
	 * Start the workout. Gets the items from the adapter, adds them in
	 * order to a list of WorkoutItems, then calls setWorkout(). Goes to the class
	 * for adding sets for the first exercise.
	 */
	private void startWorkout() {
		// Saves the current order first so the stored positions match what is started.
		workoutAdapter.savePositions();
		List<EditWorkoutItem> lstWorkoutItems = workoutAdapter.getItems();

		// A workout with no items does nothing.
		if (lstWorkoutItems == null || lstWorkoutItems.size() == 0) {
			return;
		}

		List<WorkoutItem> lstWorkout = new ArrayList<>();

		// Counts flattened slots across supersets: [A, superset(B,C), D] gives A=0, B=1, C=2 and
		// D=3, with B and C each recording 2 items in group 2's place.
		int position = 0;

		for (int i = 0; i < lstWorkoutItems.size(); i++) {
			EditWorkoutItem item = lstWorkoutItems.get(i);
			if (item instanceof EditWorkoutItemSuperset) {
				EditWorkoutItemSuperset superset = (EditWorkoutItemSuperset) item;
				List<EditWorkoutItem> items = superset.getItems();

				int groupNumber = superset.getGroupNumber();
				for (int j = 0; j < items.size(); j++) {
					EditWorkoutItem supersetItem = items.get(j);

					WorkoutItem workoutItem = new WorkoutItem();
					workoutItem.setPosition(position);
					workoutItem.setExercise(supersetItem.getName());
					workoutItem.setNumberSets(supersetItem.getSets());
					workoutItem.setSuperset(true);
					workoutItem.setGroupNumber(groupNumber);
					workoutItem.setItemsInGroup(items.size());
					workoutItem.setSetsCompleted(0);

					lstWorkout.add(workoutItem);
					position++;
				}
			} else {
				WorkoutItem workoutItem = new WorkoutItem();
				workoutItem.setPosition(position);
				workoutItem.setExercise(item.getName());
				workoutItem.setNumberSets(item.getSets());
				workoutItem.setSuperset(false);
				workoutItem.setSetsCompleted(0);

				lstWorkout.add(workoutItem);
				position++;
			}
		}

		// Workout holds the run for the set-entry screens, starting at slot 0.
		Workout.setWorkout(lstWorkout, workoutName);
		Workout.setPosition(0);

		String exercise = lstWorkout.get(0).getExercise();
		// The returned string is appended to the package name to form the class of the set-entry
		// activity for this exercise's type.
		String activity = ExerciseTypeUtils.getAddSetsClassString(this, ExercisesDBUtils.getExerciseType(exercise));

		mTracker.send(new HitBuilders.EventBuilder().setCategory("Workout - Started").setAction(workoutName).build());

		Intent intent = new Intent();
		intent.setClassName(getPackageName(), getPackageName() + activity);
		intent.putExtra("exercise", exercise);

		startActivity(intent);
		// Finishing removes the editor from the back stack once the workout begins.
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_edit_workout, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.start_workout:
				startWorkout();
				break;
		}
		// The menu item is handled above, and the result always comes from the superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Scans the loaded cursor for an exact name match. A duplicate shows a toast and stops;
	 * otherwise the exercise is added to this workout in the database and positions are saved. The
	 * cursor must already be loaded.
	 */
	public void addExercise(String exerciseName) {
		// Check whether this exercise is already in this workout
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String exercise = cursor.getString(cursor.getColumnIndexOrThrow("exercise"));
			if (exercise.equals(exerciseName)) {
				Toast.makeText(this, getString(R.string.already_in_workout, exerciseName), Toast.LENGTH_SHORT).show();
				return;
			}
			cursor.moveToNext();
		}

		// If the exercise is not already in this workout, add it to the DB
		WorkoutsDBUtils.addExercise(workoutName, exerciseName, 0);
		workoutAdapter.savePositions();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Queries with the workout name and the current user as they are when the loader is
		// created.
		return WorkoutsDBUtils.getAllForWorkoutLoader(workoutName, PreferencesUtils.getCurrentUser());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
		// Each delivered cursor replaces the stored one and rebuilds the list.
		this.cursor = cursor;
		fillList();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {

	}
}
