/*
 * Lets the user delete exercises from one category at a time. The category loader fills the
 * spinner. Each category selection loads that category's exercises into a list whose checkboxes
 * are bound through setViewValue. Tapping a row toggles its box, both in memory and in the
 * database. The delete button opens a confirmation dialog, and a positive answer removes each
 * ticked exercise and then its entries in workouts by name.
 */
package rentarel.gymbuddy.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.application.GymBuddyApplication;
import rentarel.gymbuddy.utilities.CategoriesDBUtils;
import rentarel.gymbuddy.utilities.DialogUtils;
import rentarel.gymbuddy.utilities.ExercisesDBUtils;
import rentarel.gymbuddy.utilities.ThemeUtils;
import rentarel.gymbuddy.utilities.WorkoutsDBUtils;

/**
 * Lets the user pick a category, tick exercises and delete them after confirming. Ticked ids are
 * kept in checkedIds and also written to the "checked" column, so the list redraws with the same
 * boxes ticked.
 */
public class DeleteExercisesActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>,
		AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, DialogInterface.OnClickListener,
		SimpleCursorAdapter.ViewBinder {

	private Spinner					theSpinner;
	private SimpleCursorAdapter		catAdapter, exAdapter;
	private Cursor					catCursor, exCursor;
	private String					category;
	private Dialog					deleteDialog;
	private ListView				list;
	private CheckBox				checkBox;
	/**
	 * Ids of the exercises ticked in this visit, in the order they were ticked; a confirmed delete
	 * and onPause both empty it.
	 */
	private ArrayList<Integer>		checkedIds;
	/**
	 * Loader ids only need to differ from each other; WARNING is the dialog id passed to
	 * showDialog and matched in onCreateDialog.
	 */
	private static final int		CATEGORY_LOADER	= 1;
	private static final int		EXERCISE_LOADER	= 2;
	private static final int		WARNING			= 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the inflated layout uses it.
		this.setTheme(ThemeUtils.getTheme());
		setContentView(R.layout.activity_delete_exercises);

		Toolbar toolbar = (Toolbar) findViewById(R.id.delete_exercises_toolbar);
		toolbar.setTitleTextColor(getResources().getColor(R.color.white));

		toolbar.setTitle(getString(R.string.delete_exercises_title));

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow_white_24dp);

		list = (ListView) findViewById(R.id.delete_exercise_list);

		// Stays null until the exercise loader delivers its first cursor.
		exCursor = null;
		checkedIds = new ArrayList<Integer>();

		// Get tracker.
		Tracker t = ((GymBuddyApplication) getApplication()).getDefaultTracker();
		// Set screen name.
		t.setScreenName("DeleteExercisesActivity");
		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initLoader reuses an existing category loader instead of creating a new one on every
		// resume.
		LoaderManager.getInstance(this).initLoader(CATEGORY_LOADER, null, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause, not only when the activity finishes. The ticks are dropped with
		// the boxes, so nothing unticked on return is deleted.
		ExercisesDBUtils.updateExerciseChecked(1, 0);
		checkedIds.clear();
	}

	/**
	 * Builds a new spinner adapter for each category cursor; attaching it gives the spinner an
	 * initial selection, which reaches onItemSelected and starts the exercise loader.
	 */
	private void fillData() {
		String[] from = { "category" };
		int[] to = { android.R.id.text1 };

		catAdapter = new SimpleCursorAdapter(this, R.layout.simple_spinner_item, catCursor, from, to, 0);
		catAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

		theSpinner = (Spinner) findViewById(R.id.delete_exercise_spinner);
		theSpinner.setAdapter(catAdapter);
		theSpinner.setOnItemSelectedListener(this);
	}

	private void fillList() {
		String[] from = { "exercise", "checked" };
		int[] to = { R.id.delete_text, R.id.delete_checkbox };

		// The "exercise" column goes to the row text and "checked" to the row checkbox; the view
		// binder below handles the checkbox.
		exAdapter = new SimpleCursorAdapter(this, R.layout.list_item_delete_exercises, exCursor, from, to, 0);
		exAdapter.setViewBinder(this);

		list.setAdapter(exAdapter);
		list.setOnItemClickListener(this);
	}

	/**
	 * showDialog builds the dialog through onCreateDialog the first time for this id and reuses it
	 * after that.
	 */
	public void mClickHandler(View v) {
		showDialog(WARNING);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, DialogUtils.getDialogStyle());

		switch (id) {
			case WARNING:
				builder.setMessage(getString(R.string.sure_delete_exercises));

				builder.setPositiveButton(getString(R.string.delete), this);

				builder.setNegativeButton(getString(R.string.cancel), this);
				break;
		}

		// Kept so onClick can tell this dialog's buttons from any other dialog's.
		deleteDialog = builder.create();
		return deleteDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (dialog == deleteDialog) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					for (int i = 0; i < checkedIds.size(); i++) {
						// The name is read before the row is deleted, because workouts are cleaned
						// up by name afterwards.
						int id = checkedIds.get(i);
						String exerciseName = ExercisesDBUtils.getNameForId(id);
						ExercisesDBUtils.deleteExerciseWithId(id);

						// Remove the exercise from the workouts too
						WorkoutsDBUtils.deleteExerciseWithName(exerciseName);
					}
					// Cleared so a second confirmation does not try the same ids again.
					checkedIds.clear();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				default:
					// Buttons other than positive and negative leave the dialog open.
					return;
			}
			dismissDialog(WARNING);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (id) {
			case CATEGORY_LOADER:
				return CategoriesDBUtils.getAllCategoriesLoader();
			case EXERCISE_LOADER:
				// The loader captures the current category when it is created, which is why a new
				// selection must restart it.
				return ExercisesDBUtils.getExercisesForCategoryWithCheckedLoader(category);
			default:
				return null;
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
			case CATEGORY_LOADER:
				catCursor = cursor;
				fillData();
				break;
			case EXERCISE_LOADER:
				exCursor = cursor;
				fillList();
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
			case CATEGORY_LOADER:
				// Drops the cursor the loader is about to invalidate, so the adapter no longer
				// reads from it.
				catAdapter.swapCursor(null);
				break;
			case EXERCISE_LOADER:
				exAdapter.swapCursor(null);
				break;
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> view, View currentView, int position, long id) {
		// Makes the shown spinner text bold; for example "Chest" is redisplayed as "<b>Chest"
		// parsed as HTML.
		String s = ((TextView) view.getChildAt(0)).getText().toString();
		((TextView) view.getChildAt(0)).setText(Html.fromHtml("<b>" + s));

		// A cursor adapter's selected item is its cursor moved to the selected row.
		Cursor cursor = (Cursor) theSpinner.getSelectedItem();
		category = cursor.getString(cursor.getColumnIndexOrThrow("category"));

		// The first selection creates the exercise loader. Later selections restart it, because
		// initLoader would keep the previous category's results, also those of a loader kept across
		// recreation.
		if (LoaderManager.getInstance(this).getLoader(EXERCISE_LOADER) == null) {
			LoaderManager.getInstance(this).initLoader(EXERCISE_LOADER, null, this);
		} else {
			LoaderManager.getInstance(this).restartLoader(EXERCISE_LOADER, null, this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> view, View currentView, int position, long id) {
		// The tap anywhere on the row drives the box, so its current state decides whether this is
		// a tick or an untick.
		checkBox = (CheckBox) currentView.findViewById(R.id.delete_checkbox);

		Cursor cursor = (Cursor) view.getItemAtPosition(position);
		int exId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

		// If the checkbox is checked, uncheck it and remove it from the
		// exercises to be deleted
		if (checkBox.isChecked()) {
			checkBox.setChecked(false);
			for (int i = 0; i < checkedIds.size(); i++) {
				// Unboxes the list element, so ids are compared by value; only the first match is
				// removed.
				if (checkedIds.get(i) == exId) {
					checkedIds.remove(i);

					// The database flag is cleared only when the id was found in checkedIds.
					ExercisesDBUtils.updateCheckedValue(exId, 0);
					break;
				}
			}

			// Else, check the checkbox and add it to the list of
			// items to be deleted
		} else {
			checkBox.setChecked(true);
			checkedIds.add(exId);
			ExercisesDBUtils.updateCheckedValue(exId, 1);
		}
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		// Only the "checked" column is handled here; returning false for other columns lets the
		// adapter bind their text itself.
		if (columnIndex == cursor.getColumnIndex("checked")) {
			int checked = cursor.getInt(columnIndex);
			Log.i("checked", String.valueOf(checked));

			// Only a stored 1 ticks the box; any other value leaves it unticked.
			if (checked == 1) {
				((CheckBox) view).setChecked(true);
			} else {
				((CheckBox) view).setChecked(false);
			}
			return true;
		}
		return false;
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}
}
