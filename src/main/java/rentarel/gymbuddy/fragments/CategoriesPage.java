/*
 * Lists the stored workout categories and lets the user open, rename or delete one. The base
 * fragment calls the hooks here: the loader id is set to 301, the category loader supplies the
 * cursor, and the "category" column is bound to each row's text1 view. A tap opens the exercises
 * list filtered by that category. A long press shows a rename/delete menu; rename writes the new
 * name to the categories, exercises and sets tables, and delete is handed to a confirmation
 * dialog.
 */
package rentarel.gymbuddy.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.activities.BaseActivity;
import rentarel.gymbuddy.activities.CategoriesOrExercisesListActivity;
import rentarel.gymbuddy.dialogs.CustomDialog;
import rentarel.gymbuddy.utilities.CategoriesDBUtils;
import rentarel.gymbuddy.utilities.DialogUtils;
import rentarel.gymbuddy.utilities.ExercisesDBUtils;
import rentarel.gymbuddy.utilities.SetsDBUtils;

public class CategoriesPage extends CategoriesOrExercisesFragment
implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener{

	@Override
	protected void setupList() {
		// The long-click handler returns true, so it consumes the press and a long press never
		// also fires the click handler.
		list.setOnItemLongClickListener(this);
		list.setOnItemClickListener(this);
	}

	@Override
	protected void setLoader() {
		LOADER = 301;
	}

	@Override
	protected void setTitle() {
		((BaseActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.categories));
	}

	@Override
	protected Loader<Cursor> getLoader() {
		return CategoriesDBUtils.getAllCategoriesLoader();
	}

	@Override
	protected void fillList() {
		String [] from = new String[] {"category"};
		int [] to = new int[] {android.R.id.text1};
		// Reads the inherited cursor field, so fillList must run after the loader has delivered
		// it.
		adapter = new SimpleCursorAdapter(getActivity(), R.layout.simple_list_item, cursor, from, to, 0);
		list.setAdapter(adapter);
	}

	@Override
	protected void setupFAB() {
		FloatingActionButton fab = (FloatingActionButton) getView().findViewById(R.id.exercises_fab);
		// The click handler is attached only when the host is the categories/exercises list
		// activity, but the appear animation runs on the button for every host.
		if (getActivity() instanceof CategoriesOrExercisesListActivity) {
			fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new CustomDialog().newInstance(CustomDialog.DIALOG_NEW_CATEGORY, null)
					.show(getActivity().getSupportFragmentManager(), "New Category Dialog");
				}
			});
		}
		
		fab.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fab_appear));

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Moves the shared cursor to the tapped row before reading, which relies on the adapter
		// showing cursor rows in cursor order.
		cursor.moveToPosition(position);
		String cat = cursor.getString(cursor.getColumnIndex("category"));
		
		Intent i = new Intent();
		// The class name is the package name with the string resource appended, so that resource
		// must hold the rest of the fully qualified activity name.
		i.setClassName(getActivity().getPackageName(), getActivity().getPackageName()+getString(R.string.activity_exercises_list));
		i.putExtra("which", 1);
		i.putExtra("category", cat);
		startActivity(i);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {

		AlertDialog.Builder optionsBuilder = new AlertDialog.Builder(getActivity(), DialogUtils.getDialogStyle());
		// The name is taken from the row's displayed text, which requires the row layout's root to
		// be the TextView.
		final String longClickedCategory = ((TextView)view).getText().toString();

		// Set up dialog
		String[] listItems = new String[]{
				getString(R.string.rename_category),
				getString(R.string.delete_category),
		};

		optionsBuilder.setItems(listItems, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				// Indexes match the order of listItems: 0 is rename, 1 is delete.
				case 0:
					showRenameCategoryDialog(longClickedCategory);
					break;
				case 1:
					showDeleteCategoryDialog(longClickedCategory);
					break;
				}
			}
		});

		final Dialog optionsDialog = optionsBuilder.create();
		optionsDialog.setCanceledOnTouchOutside(true);

		optionsDialog.show();
		return true;
	}

	private void showRenameCategoryDialog(final String category){

		LayoutInflater inflater = getActivity().getLayoutInflater(); 
		final View view = inflater.inflate(R.layout.dialog_single_input,null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), DialogUtils.getDialogStyle()); 
		builder.setView(view);

		TextView  dialog_text = (TextView) view.findViewById(R.id.dialog_single_input_text);
		dialog_text.setText(getString(R.string.enter_new_category_name) + " " + category + ":");

		final EditText editText = (EditText)view.findViewById(R.id.dialog_single_input_edittext);
		// Appending pre-fills the field with the current name and leaves the caret at its end.
		editText.append(category);

		builder.setPositiveButton(getString(R.string.rename),new DialogInterface.OnClickListener() {                                  
			public void onClick(DialogInterface dialog, int id) { 
				String categoryName = editText.getText().toString().trim();
				// After trimming, blank or whitespace-only input only shows a toast, and nothing
				// is written.
				if ((categoryName == null) || (categoryName.length() < 1)){
					Toast.makeText(getActivity(), getString(R.string.invalid_category_name), Toast.LENGTH_SHORT).show();
				} else{
					// update category name in table Categories
					CategoriesDBUtils.updateCategoryName(category, categoryName);
					// update category name in table Exercises
					ExercisesDBUtils.updateCategoryName(category, categoryName);
					// update category name in table Sets 
					SetsDBUtils.updateName(category, categoryName, "category");
					Toast.makeText(getContext(), getString(R.string.category_renamed), Toast.LENGTH_SHORT).show();
				}

				// Reached on both the invalid and the successful path, so the dialog closes either
				// way.
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		Dialog dialog = builder.create();
		dialog.show();
	}

	private void showDeleteCategoryDialog(final String category){
		// The category is passed as the dialog's argument; any deletion happens only after the
		// user confirms there.
		new CustomDialog().newInstance(CustomDialog.DIALOG_CONFIRM_DELETE_CATEGORY, category)
		.show(getActivity().getSupportFragmentManager(), "Delete Category Dialog");
	}
}
