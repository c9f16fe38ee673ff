/*
 * Shows a two-level picker in an AlertDialog. Categories are loaded through one cursor loader, and
 * tapping a category loads that category's exercises through a second loader into the same
 * ListView. The currentList string records which level is on screen and decides what a tap or the
 * back key does. Picking an exercise either reports the name to the interface passed to the
 * constructor and closes, or, when none was given, hands it to the hosting EditWorkoutActivity and
 * keeps the dialog open.
 */
package rentarel.gymbuddy.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.activities.EditWorkoutActivity;
import rentarel.gymbuddy.interfaces.ExercisePickerInterface;
import rentarel.gymbuddy.utilities.CategoriesDBUtils;
import rentarel.gymbuddy.utilities.DialogUtils;
import rentarel.gymbuddy.utilities.ExercisesDBUtils;

public class DialogExercisePicker extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener{

    /**
     * Stays null when the no-argument constructor is used, and onItemClick then casts the host
     * activity to EditWorkoutActivity instead.
     */
    private ExercisePickerInterface exercisePickerInterface;
    /**
     * Loader ids that onCreateLoader, onLoadFinished and onLoaderReset switch on to tell the two
     * queries apart.
     */
    private static final int CATEGORY_LOADER = 1;
    private static final int EXERCISES_LOADER = 2;
    private ListView list;
    private ImageView backButton;
    private TextView title;

    private SimpleCursorAdapter categoryAdapter;
    private SimpleCursorAdapter exerciseAdapter;
    private Cursor categoryCursor;
    private Cursor exerciseCursor;

    /**
     * Holds "categories" or "exercises" and is set when an adapter is installed, so it is null
     * until the first load finishes.
     */
    private String currentList;

    /**
     * Category picked last; onCreateLoader reads it when building the exercises loader, so it must
     * be set before that loader is started or restarted.
     */
    private String category;

    public DialogExercisePicker(ExercisePickerInterface exercisePickerInterface) {
        super();
        this.exercisePickerInterface = exercisePickerInterface;
    }

    /**
     * Fragments are recreated by the framework through a no-argument constructor, and that path
     * leaves exercisePickerInterface null.
     */
    public DialogExercisePicker() {

    }

    /**
     * Loaders are scoped to this fragment rather than to its activity.
     */
    private LoaderManager getLoaderManagerInstance( )  {
        return LoaderManager.getInstance(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), DialogUtils.getDialogStyle());

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_exercise_picker, null);
        builder.setView(dialogView);

        list = (ListView) dialogView.findViewById(R.id.dialog_exercise_picker_list);
        list.setOnItemClickListener(this);

        backButton = (ImageView) dialogView.findViewById(R.id.dialog_exercise_picker_back);
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the first load a categories cursor exists, so restartLoader is used to run
                // the query again.
                if (categoryCursor == null) {
                    getLoaderManagerInstance().initLoader(CATEGORY_LOADER, null, DialogExercisePicker.this);
                } else {
                    getLoaderManagerInstance().restartLoader(CATEGORY_LOADER, null, DialogExercisePicker.this);
                }
                title.setText(getString(R.string.categories));
                backButton.setVisibility(View.GONE);
            }
        });

        title = (TextView) dialogView.findViewById(R.id.dialog_exercise_picker_text);

        // Starts the category query as the dialog is built, and the list stays empty until
        // onLoadFinished fills it.
        getLoaderManagerInstance().initLoader(CATEGORY_LOADER, null, this);

        // A null listener means Done only closes the dialog.
        builder.setPositiveButton(getString(R.string.done), null);

        final Dialog dialog = builder.create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Only the key release is handled, and returning true stops the default back
                // handling. From the exercise list, back returns to categories through the back
                // button's listener; from the category list it closes the dialog.
                if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    if("exercises".equals(currentList)){
                        backButton.performClick();
                    }else{
                        dialogInterface.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });

        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getActivity().getLoaderManager().destroyLoader(EXERCISES_LOADER);
        getActivity().getLoaderManager().destroyLoader(CATEGORY_LOADER);
    }

    /**
     * Builds a fresh adapter over the current categoryCursor, binding the "category" column to
     * text1 of each row. Setting currentList here means taps count as category picks only once
     * this list is installed.
     */
    private void fillCategoriesList(){
        String[] columns = new String[]{"category"};
        int[] to = new int[]{android.R.id.text1};

        categoryAdapter = new SimpleCursorAdapter(getActivity(), R.layout.simple_list_item, categoryCursor, columns, to, 0);
        currentList = "categories";

        list.setAdapter(categoryAdapter);
    }

    /**
     * Same as the category list, but binds the "exercise" column and switches taps to exercise
     * picks.
     */
    private void fillExercisesList() {
        String[] columns = new String[]{"exercise"};
        int[] to = new int[]{android.R.id.text1};

        exerciseAdapter = new SimpleCursorAdapter(getActivity(), R.layout.simple_list_item, exerciseCursor, columns, to, 0);
        currentList = "exercises";

        list.setAdapter(exerciseAdapter);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case CATEGORY_LOADER:
                return CategoriesDBUtils.getAllCategoriesLoader();
            case EXERCISES_LOADER:
                return ExercisesDBUtils.getExercisesForCategoryLoader(category);
        }
        // Any other id yields no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()){
            case CATEGORY_LOADER:
                // The cursor is kept so onItemClick can read the tapped row's category by
                // position.
                categoryCursor = data;
                fillCategoriesList();
                break;
            case EXERCISES_LOADER:
                exerciseCursor = data;
                fillExercisesList();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case CATEGORY_LOADER:
                // Detaches the reset cursor so the list stops reading from it.
                categoryAdapter.swapCursor(null);
                break;
            case EXERCISES_LOADER:
                exerciseAdapter.swapCursor(null);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A category tap moves the cursor to the tapped position and reads its "category" text. If
        // that column is missing, category keeps its previous value.
        if(currentList.equals("categories")){
            categoryCursor.moveToPosition(position);
            int columnIndex = categoryCursor.getColumnIndex("category");
            if (columnIndex >= 0) {
                category = categoryCursor.getString(columnIndex);
            }

            // restartLoader makes onCreateLoader run again with the new category, whereas
            // initLoader on an existing id would reuse the loader built for the old category.
            if (exerciseCursor == null) {
                getLoaderManagerInstance().initLoader(EXERCISES_LOADER, null, DialogExercisePicker.this);
            } else {
                getLoaderManagerInstance().restartLoader(EXERCISES_LOADER, null, DialogExercisePicker.this);
            }
            backButton.setVisibility(View.VISIBLE);
            title.setText(category);
        }
        else if(currentList.equals("exercises")){
            // The tapped row is cast to a TextView, and its text is taken as the exercise name.
            TextView tv = (TextView)view;
            String exerciseName = tv.getText().toString();
            // With a listener, one pick closes the dialog; without one, the name goes to the host
            // activity and the dialog stays open so several exercises can be added.
            if(exercisePickerInterface != null) {
                exercisePickerInterface.selectedExercise(exerciseName);
                dismiss();
            }else{
                ((EditWorkoutActivity)getActivity()).addExercise(exerciseName);
            }
        }
    }
}
