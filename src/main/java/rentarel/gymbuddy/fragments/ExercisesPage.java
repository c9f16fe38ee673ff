/*
 * Lists the exercises of one category from a cursor loader, with live search, a button for adding
 * exercises and a long-click menu of edits. The category comes from the fragment arguments, and
 * the query field is set by search intents or the action bar SearchView. Each change of query
 * restarts the loader, and getLoader chooses between the plain and the search query from the
 * current fields. Tapping a row opens an add-sets activity chosen by the exercise's type.
 * Long-clicking offers delete with undo, rename across the exercises, sets and workouts tables,
 * moving to another category, changing type, editing info and opening graphs.
 */
package rentarel.gymbuddy.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.activities.BaseActivity;
import rentarel.gymbuddy.dialogs.CustomDialog;
import rentarel.gymbuddy.enums.ExerciseType;
import rentarel.gymbuddy.services.TimerService;
import rentarel.gymbuddy.utilities.CategoriesDBUtils;
import rentarel.gymbuddy.utilities.DialogUtils;
import rentarel.gymbuddy.utilities.ExerciseTypeUtils;
import rentarel.gymbuddy.utilities.ExercisesDBUtils;
import rentarel.gymbuddy.utilities.SetsDBUtils;
import rentarel.gymbuddy.utilities.WorkoutsDBUtils;

public class ExercisesPage extends CategoriesOrExercisesFragment implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    /**
     * Current search text; null or empty means every exercise of the category is shown (see
     * getLoader). It is set by updateSearch and cleared when the SearchView closes.
     */
    private String query;
    /**
     * Category name from the fragment arguments; it filters the loader, is the action bar title,
     * is passed to the new-exercise dialog and is reused when an undo re-adds a deleted exercise.
     */
    private String category;

    //handles a search query
    public void handleIntent(Intent intent) {
        // Only ACTION_SEARCH intents carry a query; any other intent leaves query as it was, so
        // the list keeps its current filter.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String searchQuery = intent.getStringExtra(SearchManager.QUERY);
            updateSearch(searchQuery);
        }

    }

    /**
     * Stores the query first, so the loader rebuilt by restartLoader sees it through getLoader;
     * restarting discards the previous loader and its results.
     */
    private void updateSearch(String searchQuery) {
        query = searchQuery;
        // No args bundle is passed; getLoader reads the query and category fields instead.
        LoaderManager.getInstance(this).restartLoader(LOADER, null, loaderCallbacks);
    }

    /**
     * Reruns the loader with whatever query currently holds, e.g. after the close listener has set
     * it to null.
     */
    private void restartLoader() {
        LoaderManager.getInstance(this).restartLoader(LOADER, null, loaderCallbacks);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // getArguments() must be non-null and hold "category", or this line throws. Both fields
        // are set here before the superclass call, so they are ready when the superclass code
        // runs.
        category = getArguments().getString("category");
        handleIntent(getActivity().getIntent());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and no search item appears.
        setHasOptionsMenu(true);
    }

    // Inflates the search option menu, registers the searchable information of the search view to the searchable activity, and connects the listeners between the search view and the search action.
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates with the activity's inflater rather than the one passed in.
        MenuInflater menuInflater = getActivity().getMenuInflater();
        menuInflater.inflate(R.menu.menu_exercise, menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // Links the SearchView to the activity's searchable configuration, so a submitted search
        // can arrive as an ACTION_SEARCH intent, the case handleIntent reads.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search clears the filter and reloads the full category; returning
                // false lets the SearchView also do its default close handling.
                query = null;
                restartLoader();
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filters at once; returning false also lets the SearchView carry out its default
                // submit action.
                updateSearch(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke so the list updates while typing; clearing the text
                // sends "", which getLoader treats as no filter.
                updateSearch(newText);
                return false;
            }
        });
    }


    @Override
    protected void setupList() {
        // This fragment handles both taps (open add-sets) and long presses (edit menu).
        list.setOnItemLongClickListener(this);
        list.setOnItemClickListener(this);
    }

    /**
     * Uses the category as the action bar title; the cast requires the host activity to be a
     * BaseActivity.
     */
    @Override
    protected void setTitle() {
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(this.category);
    }

    @Override
    protected void setLoader() {
        // Loader id used by updateSearch and restartLoader to restart this page's loader.
        LOADER = 302;
    }

    @Override
    protected Loader<Cursor> getLoader() {
        // Example: query "" after the search box is cleared, or null after close, gives the
        // unfiltered category loader; "bench" gives the search loader for this category.
        if (query == null || query.length() <= 0) {
            return ExercisesDBUtils.getExercisesForCategoryLoader(this.category);
        }
        return ExercisesDBUtils.searchExercisesForCategoryLoader(this.category, this.query);
    }

    @Override
    protected void fillList() {
        // Shows the "exercise" column in text1 of each row; as with any CursorAdapter, the cursor
        // also needs an _id column.
        String[] fromColumns = new String[]{"exercise"};
        int[] toViews = new int[]{android.R.id.text1};
        // Flag 0 turns off the adapter's automatic requery and content observer, so new data
        // reaches the list only through a new cursor.
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.simple_list_item, cursor,
                fromColumns, toViews, 0);
        list.setAdapter(adapter);
    }

    @Override
    protected void setupFAB() {
        FloatingActionButton floatingActionButton = getView().findViewById(R.id.exercises_fab);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Creates and shows a CustomDialog for adding a new exercise to this category
                CustomDialog newExerciseDialog = new CustomDialog().newInstance(CustomDialog.DIALOG_NEW_EXERCISE, category);
                newExerciseDialog.show(getActivity().getSupportFragmentManager(), "New Exercise Dialog");
            }
        });

        //Sets the FAB's animation. Indicates to user he can add a new exercise
        Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_appear);
        floatingActionButton.startAnimation(fadeInAnimation);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

        // Reads from the fragment's cursor field at the clicked position, which assumes list
        // positions match cursor rows one to one.
        cursor.moveToPosition(pos);//Moves cursor to clicked item
        int columnIndex = cursor.getColumnIndex("exercise");//Gets the column index for exercise
        String exercise = cursor.getString(columnIndex);
        columnIndex = cursor.getColumnIndex("exercise_type");//Gets the column index for exercise type
        String exerciseType = cursor.getString(columnIndex);

        Intent openAddSetsActivity = new Intent();
        // The string from ExerciseTypeUtils is appended straight after the package name with no
        // separator added, so it decides the rest of the class name.
        openAddSetsActivity.setClassName("rentarel.gymbuddy",
                "rentarel.gymbuddy" + ExerciseTypeUtils.getAddSetsClassString(getActivity(), exerciseType));
        openAddSetsActivity.putExtra("exercise", exercise);
        // If that activity is already on top, it is reused and given this intent instead of a
        // second instance being stacked.
        openAddSetsActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(openAddSetsActivity);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), DialogUtils.getDialogStyle());

        // The name is read from the row view itself, so the row layout's root must be a TextView
        // or this cast throws.
        final String longClickedExercise = ((TextView) view).getText().toString();
        Cursor nameCursor = (Cursor) adapterView.getItemAtPosition(pos);

        // Creates the options array for the custom dialog that pops up when an exercise is long-clicked.
        String[] options = new String[]{getString(R.string.delete_exercise), getString(R.string.rename_exercise),
                getString(R.string.change_category), getString(R.string.change_exercise_type),
                getString(R.string.set_exercise_info), getString(R.string.graphs)};

        //sets the items in the dialog.
        alertDialog.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {

                // The menu is dismissed first, so the dialogs that follow are not shown over it.
                dialog.dismiss();
                //this switch statement is for if an item in the array is chosen.
                switch (position) {

                    // Cases follow the options array order: 0 delete, 1 rename, 2 change category,
                    // 3 change type, 4 info, 5 graphs. Reordering the array means reordering these
                    // cases.
                    case 0:
                        deleteExercise(longClickedExercise);
                        break;

                    case 1:
                        // Handles the alert dialog by inflating the custom input dialog and populating the edittext with the current name of the exercise.
                        renameExercise(longClickedExercise);
                        break;

                    case 2:
                        //Shows a dialog listing all the existing categories to move the exercise to
                        changeCategory(longClickedExercise);
                        break;

                    case 3:
                        changeExerciseType(longClickedExercise);
                        break;

                    case 4:
                        //Sets the info for an exercise
                        setExerciseInfo(longClickedExercise);
                        break;

                    case 5:
                        //Opens the graphs activity with the selected exercise
                        showGraphs(longClickedExercise);
                        break;

                    default:
                        break;
                }
            }
        });

        //Creates the alertdialog and shows it
        Dialog dialog = alertDialog.create();
        // Tapping outside the menu cancels it without running any option.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();//Shows the alert dialog
        // Returning true consumes the long press, so onItemClick does not fire as well.
        return true;
    }

    public void deleteExercise(final String longClickedExercise) {
        // The type is read before deleting because the undo needs it to recreate the row, and it
        // can no longer be looked up once the row is gone.
        final String exerciseType = ExercisesDBUtils.getExerciseType(longClickedExercise);
        // Does the delete of the exercise, and then shows a snackbar with an undo action.
        ExercisesDBUtils.deleteExerciseWithName(longClickedExercise);
        // Workout entries are removed here, but the undo only calls
        // ExercisesDBUtils.addNewExercise, so they stay removed after an undo.
        WorkoutsDBUtils.deleteExerciseWithName(longClickedExercise);
        // This snackbar is anchored to the activity's main_coordinator_layout, while the undo
        // confirmation below uses the fragment container view.
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.main_coordinator_layout), getString(R.string.exercise_deleted, longClickedExercise), Snackbar.LENGTH_LONG);
        ViewGroup group = (ViewGroup) snackbar.getView(); // get view
        group.setBackgroundColor(getResources().getColor(R.color.blue)); // set color
        snackbar.setAction(getString(R.string.undo), new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Re-adds with this page's category, the one the exercise was listed under, and
                // with the type saved before deletion.
                ExercisesDBUtils.addNewExercise(longClickedExercise, category, exerciseType);
                Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.categories_or_exercisees_fragment_container), getString(R.string.exercise_readded, longClickedExercise), Snackbar.LENGTH_LONG);
                ViewGroup group = (ViewGroup) snackbar.getView();
                group.setBackgroundColor(getResources().getColor(R.color.blue));
                snackbar.show();
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.light_blue));
        snackbar.show();
    }

    public void renameExercise(final String longClickedExercise) {

        // Renaming is refused while TimerService.isRunning is set; a toast is shown and no dialog
        // opens.
        if (TimerService.isRunning) {
            Toast.makeText(getActivity(), getString(R.string.cannot_rename_exercise_timer), Toast.LENGTH_SHORT).show();
            return;
        }
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_single_input, null);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), DialogUtils.getDialogStyle());
        alertDialog.setView(dialogView);  //sets the view of the dialog
        //sets the alert dialog message saying old exercise
        ((TextView) dialogView.findViewById(R.id.dialog_single_input_text)).setText(getString(R.string.enter_new_exercise_name, longClickedExercise));
        //gets the edittext of the alertdialog to type name of new exercise
        final EditText editText = dialogView.findViewById(R.id.dialog_single_input_edittext);
        //adds the from name of the exercise to the edittext
        editText.append(longClickedExercise);

        //Creates an ok button which handles the renaming of the exercise to the newName
        alertDialog.setPositiveButton(getString(R.string.rename), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Trimmed before checking, so "  " becomes "" and is rejected. A valid name is
                // written to the exercises, sets and workouts tables, each time with the old name
                // as the key.
                String newName = editText.getText().toString().trim();

                // On empty input only a toast is shown and nothing is written; the dialog is
                // dismissed either way.
                if (newName == null || newName.length() < 1) {
                    Toast.makeText(getActivity(), getString(R.string.invalid_exercise_name), Toast.LENGTH_SHORT).show();
                } else {
                    //Updates exercise on exercises table
                    ExercisesDBUtils.updateExerciseName(longClickedExercise, newName);
                    //Updates exercise on sets table
                    SetsDBUtils.updateName(longClickedExercise, newName, "exercise");
                    //Updates exercise on workouts table
                    WorkoutsDBUtils.updateExerciseName(longClickedExercise, newName);
                    //Shows toast
                    Toast.makeText(getContext(), getString(R.string.exercise_renamed), Toast.LENGTH_SHORT).show();
                }

                dialog.dismiss();
            }
        });

        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    public void changeCategory(final String longClickedExercise) {
        // Copies every category name into an array so the cursor can be closed before the dialog
        // is shown; an empty table gives an empty list.
        Cursor categoryCursor = CategoriesDBUtils.getAllCategoriesCursor();
        // Sized from getCount, so cursor positions 0 to count-1 fill the array exactly when used
        // as indexes.
        final String[] categoryArray = new String[categoryCursor.getCount()];
        for (categoryCursor.moveToFirst(); !categoryCursor.isAfterLast(); categoryCursor.moveToNext()) {
            int columnIndex = categoryCursor.getColumnIndex("category");
            categoryArray[categoryCursor.getPosition()] = categoryCursor.getString(columnIndex);
        }
        categoryCursor.close();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), DialogUtils.getDialogStyle());

        alertDialog.setItems(categoryArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes categoryArray directly, because the dialog items are that same
                // array.
                String newCategory = categoryArray[which];
                ExercisesDBUtils.updateCategoryForExercise(longClickedExercise, newCategory);
                dialog.dismiss();
            }
        });

        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    public void changeExerciseType(final String longClickedExercise) {

        // Labels shown to the user, in the same order the switch below maps to stored values.
        final String[] exerciseTypeArray = new String[]{ExerciseType.WeightAndReps.getDisplayedValue(),
                ExerciseType.DistanceAndTime.getDisplayedValue(),
                ExerciseType.Barbell.getDisplayedValue(),
                ExerciseType.Reps.getDisplayedValue(),
                ExerciseType.Time.getDisplayedValue()};

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), DialogUtils.getDialogStyle());
        alertDialog.setItems(exerciseTypeArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Example: tapping the third label gives which 2 and stores
                // ExerciseType.Barbell.getValue(). Only a which outside 0 to 4 would leave this
                // null, and the five-item list gives none.
                String newExerciseType = null;
                switch (which) {
                    case 0:
                        newExerciseType = ExerciseType.WeightAndReps.getValue();
                        break;

                    case 1:
                        newExerciseType = ExerciseType.DistanceAndTime.getValue();
                        break;

                    case 2:
                        newExerciseType = ExerciseType.Barbell.getValue();
                        break;
                    case 3:
                        newExerciseType = ExerciseType.Reps.getValue();
                        break;
                    case 4:
                        newExerciseType = ExerciseType.Time.getValue();
                        break;
                }
                ExercisesDBUtils.updateExerciseType(longClickedExercise, newExerciseType);
                dialog.dismiss();
            }
        });

        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }


    public void setExerciseInfo(final String longClickedExercise) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), DialogUtils.getDialogStyle());

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //Gets the view and sets the edittext with the exercise info
        View dialogView = layoutInflater.inflate(R.layout.dialog_single_input, null);
        final EditText setInfoEditText = dialogView.findViewById(R.id.dialog_single_input_edittext);
        final TextView setInfoTextView = dialogView.findViewById(R.id.dialog_single_input_text);
        //Gets the exercise's info and sets the text of the edittext view to that info
        String exerciseInfo = ExercisesDBUtils.getExerciseInfo(longClickedExercise);
        setInfoEditText.setText(exerciseInfo);
        // The prompt joins the resource text and the exercise name with a literal " for ".
        setInfoTextView.setText(getString(R.string.set_exercise_info) + " for " + longClickedExercise);

        // Creates the save button for the dialog and writes the entered info to the database.
        alertDialog.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String exerciseInfo = setInfoEditText.getText().toString();
                //Updates exercise info for exercise
                ExercisesDBUtils.setExerciseInfo(longClickedExercise, exerciseInfo);
                dialog.dismiss();
            }
        });

        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setView(dialogView);
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    public void showGraphs(String longClickedExercise) {
        Intent openGraphsActivity = new Intent();
        // The graphs activity's class name is the package name followed by the activity_records
        // string resource.
        openGraphsActivity.setClassName("rentarel.gymbuddy", "rentarel.gymbuddy" + getString(R.string.activity_records));
        // Uses the same "exercise" extra key as the add-sets intent in onItemClick.
        openGraphsActivity.putExtra("exercise", longClickedExercise);
        startActivity(openGraphsActivity);
    }

}
