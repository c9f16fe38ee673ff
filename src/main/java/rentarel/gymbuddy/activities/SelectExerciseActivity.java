/*
 * Lets the user pick an exercise in two steps inside one ListView: first a category, then one of
 * that category's exercises. Two loaders feed it. onResume starts the category loader. A category
 * click stores `category` and starts or restarts the exercise loader, which onCreateLoader builds
 * from that field. onLoadFinished caches each cursor and rebinds the list. `currentList` records
 * which level is showing, so back and up return from exercises to categories. An exercise click
 * opens the add-sets screen that ExerciseTypeUtils names for the exercise's type.
 */
package rentarel.gymbuddy.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.application.GymBuddyApplication;
import rentarel.gymbuddy.dialogs.CustomDialog;
import rentarel.gymbuddy.utilities.CategoriesDBUtils;
import rentarel.gymbuddy.utilities.ExerciseTypeUtils;
import rentarel.gymbuddy.utilities.ExercisesDBUtils;
import rentarel.gymbuddy.utilities.ThemeUtils;

public class SelectExerciseActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

    /**
     * Loader ids; onCreateLoader, onLoadFinished and onLoaderReset switch on them to tell the
     * category query from the exercise query.
     */
    private static final int CATEGORY_LOADER = 0;
    private static final int EXERCISE_LOADER = 1;

    private Spinner spinner;
    private ListView list;

    private SimpleCursorAdapter categoryAdapter;
    private SimpleCursorAdapter exerciseAdapter;

    /**
     * Category whose exercises the exercise loader queries; onCreateLoader reads it when the
     * loader is built, so it must be set before initLoader or restartLoader runs.
     */
    private String category;

    /**
     * Latest cursors delivered by the loaders; the fill methods bind these fields and onItemClick
     * moves them to the clicked row, so they must match what the list shows.
     */
    private Cursor categoryCursor;
    private Cursor exerciseCursor;

    /**
     * Holds either "categories" or "exercises"; the fill methods set it, and back, up and item
     * clicks read it to decide what to do.
     */
    private String currentList = "categories";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setTheme(ThemeUtils.getTheme());

        Toolbar toolbar = (Toolbar) findViewById(R.id.select_exercise_toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow_white_24dp);

        list = (ListView) findViewById(R.id.select_exercise_list);
        list.setOnItemClickListener(this);

        //Set our tracker info
        Tracker mTracker = ((GymBuddyApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName("SelectExerciseActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onBackPressed() {

        // From the exercise list, back rebinds the cached category cursor without querying again;
        // only from the category list does it leave the activity.
        if (currentList.equals("exercises")) {
            getSupportActionBar().setTitle(getString(R.string.select_exercise_title_categories));
            fillCategoriesList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; initLoader reuses a category loader that already exists instead of
        // creating a new one.
        getSupportActionBar().setTitle(getString(R.string.select_exercise_title_categories));
        //Load the categories data
        LoaderManager.getInstance(this).initLoader(CATEGORY_LOADER, null, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //Close the category loader
        getLoaderManager().destroyLoader(CATEGORY_LOADER);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_exercise, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {

            case android.R.id.home:
                // The toolbar's up arrow behaves exactly like onBackPressed.
                if (currentList.equals("exercises")) {
                    getSupportActionBar().setTitle(getString(R.string.select_exercise_title_categories));
                    fillCategoriesList();
                } else {
                    super.onBackPressed();
                }
                return true;

            case R.id.select_exercise_add:
                //Get the new instance of the dialog
                CustomDialog dialog = new CustomDialog().newInstance(CustomDialog.DIALOG_NEW_EXERCISE, null);

                //Display the dialog
                dialog.show(getSupportFragmentManager(), "New Exercise Dialog");
                break;
        }

        // Both the add item, after its break, and any unhandled item reach the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a fresh adapter over the cached categoryCursor each time, mapping the "category"
     * column to text1; if no cursor has arrived yet, the list is simply empty.
     */
    private void fillCategoriesList() {

        String[] fromColumns = {"category"};
        int[] toViews = {android.R.id.text1};

        categoryAdapter = new SimpleCursorAdapter(this, R.layout.simple_list_item, categoryCursor, fromColumns, toViews, 0);
        // Specify layout to use when list of values pops up
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the list
        currentList = "categories";
        list.setAdapter(categoryAdapter);
    }

    /**
     * Same as fillCategoriesList but over exerciseCursor and the "exercise" column; it is only
     * called once the exercise loader delivers.
     */
    private void fillExercisesList() {

        String[] fromColumns = {"exercise"};
        int[] toViews = {android.R.id.text1};

        exerciseAdapter = new SimpleCursorAdapter(this, R.layout.simple_list_item, exerciseCursor, fromColumns, toViews, 0);
        currentList = "exercises";
        list.setAdapter(exerciseAdapter);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        //Change the font to bold
        String label = ((TextView) parent.getChildAt(0)).getText().toString();
        // The leading "<b>" makes Html.fromHtml render the selected label bold.
        String boldLabel = "<b>" + label;
        ((TextView) parent.getChildAt(0)).setText(Html.fromHtml(boldLabel));

        Cursor cur = (Cursor) spinner.getSelectedItem();
        // The selected item is the cursor already positioned on the chosen row, so its "category"
        // column is the new category.
        category = cur.getString(cur.getColumnIndexOrThrow("category"));

        //Load the exercises data
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // initLoader alone would keep an existing loader built for the previous category, so an
        // existing one is restarted to query again.
        if (loaderManager.getLoader(EXERCISE_LOADER) == null) {
            loaderManager.initLoader(EXERCISE_LOADER, null, this);
        } else {
            loaderManager.restartLoader(EXERCISE_LOADER, null, this);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Stays null for any id other than the two loader constants.
        Loader<Cursor> loaderCursor = null;

        switch (id) {
            case CATEGORY_LOADER:
                loaderCursor = CategoriesDBUtils.getAllCategoriesLoader();
                break;
            case EXERCISE_LOADER:
                loaderCursor = ExercisesDBUtils.getExercisesForCategoryLoader(category);
                break;
        }

        return loaderCursor;
    }

    /**
     * Callback for when a loader has finished loading its cursor data from the cursor
     * @param loader
     * @param cursor
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // The cursor field is set before filling because the fill methods read the field, not the
        // parameter.
        switch (loader.getId()) {
            case CATEGORY_LOADER:
                //Update the cursor
                categoryCursor = cursor;
                //Fill the listview
                fillCategoriesList();
                break;
            case EXERCISE_LOADER:
                //Update the cursor
                exerciseCursor = cursor;
                //Fill the listview
                fillExercisesList();
                break;
        }
    }

    /**
     * Callback for when a loader has reset its cursor, destroying the existing data
     * @param loader
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        switch (loader.getId()) {
            case CATEGORY_LOADER:
                // swapCursor(null) detaches the cursor the loader is about to close, so the
                // adapter stops reading it.
                categoryAdapter.swapCursor(null);
                break;
            case EXERCISE_LOADER:
                exerciseAdapter.swapCursor(null);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (currentList.equals("categories")) {

            // Adapter rows map one-to-one onto cursor rows, so the click position is also the
            // cursor position.
            categoryCursor.moveToPosition(position);

            //Set our category
            category = categoryCursor.getString(categoryCursor.getColumnIndexOrThrow("category"));

            //Load the exercises data
            LoaderManager loaderManager = LoaderManager.getInstance(this);
            // A loader kept across recreation still holds the category it was built for, so an
            // existing loader is restarted.
            if (loaderManager.getLoader(EXERCISE_LOADER) == null) {
                loaderManager.initLoader(EXERCISE_LOADER, null, this);
            } else {
                loaderManager.restartLoader(EXERCISE_LOADER, null, this);
            }

            // The title changes now, but the list switches only when the exercise loader delivers
            // in onLoadFinished.
            getSupportActionBar().setTitle(getString(R.string.select_exercise_title_exercises));

        } else if (currentList.equals("exercises")) {

            exerciseCursor.moveToPosition(position);

            String exercise = exerciseCursor.getString(exerciseCursor.getColumnIndexOrThrow("exercise"));
            String exerciseType = exerciseCursor.getString(exerciseCursor.getColumnIndexOrThrow("exercise_type"));

            Intent intent = new Intent();
            // The string from getAddSetsClassString is appended directly to the package name, so
            // it must carry the rest of the class path, including its leading separator.
            intent.setClassName("rentarel.gymbuddy", "rentarel.gymbuddy" + ExerciseTypeUtils.getAddSetsClassString(this, exerciseType));
            intent.putExtra("exercise", exercise);
            // The date is forwarded only when the caller supplied one.
            if (getIntent().hasExtra("date")) {
                intent.putExtra("date", getIntent().getStringExtra("date"));
            }

            startActivity(intent);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_select_exercise;
    }
}
