/*
 * Builds one of several alert dialogs, chosen by an integer code stored in the fragment's
 * arguments: switching users, adding a category, exercise or workout, confirming a category
 * delete, offering user or set purchases, and picking a weight increment. newInstance puts the
 * code and an optional string into the argument Bundle. onCreateDialog calls init for the builder,
 * inflater and fragment manager, then calls the matching setter, which fills the shared fields
 * dialogBuilder, dialogView and cancelable. When a setter leaves alertDialog null, onCreateDialog
 * builds it afterwards from dialogView. Bad input in the entry dialogs shows an error toast and
 * opens a fresh copy of the same dialog.
 */
package rentarel.gymbuddy.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.activities.InAppBillingActivity;
import rentarel.gymbuddy.activities.SelectExerciseActivity;
import rentarel.gymbuddy.adapters.SwapUserArrayAdapter;
import rentarel.gymbuddy.adapters.WeightIncrementDialogAdapter;
import rentarel.gymbuddy.application.GymBuddyApplication;
import rentarel.gymbuddy.enums.ExerciseType;
import rentarel.gymbuddy.interfaces.WeightIncrementDialogListener;
import rentarel.gymbuddy.utilities.CategoriesDBUtils;
import rentarel.gymbuddy.utilities.DialogUtils;
import rentarel.gymbuddy.utilities.ExerciseTypeUtils;
import rentarel.gymbuddy.utilities.ExercisesDBUtils;
import rentarel.gymbuddy.utilities.NumberSetsUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;
import rentarel.gymbuddy.utilities.SetsDBUtils;
import rentarel.gymbuddy.utilities.ThemeUtils;
import rentarel.gymbuddy.utilities.UsersUtils;
import rentarel.gymbuddy.utilities.WorkoutsDBUtils;

public class CustomDialog extends DialogFragment {

	/**
	 * Created in init and filled by exactly one setter with its message, title or buttons before
	 * create() is called on it.
	 */
	AlertDialog.Builder dialogBuilder;
	/**
	 * Stays null unless the swap-user setter builds it; click handlers dismiss through this field,
	 * and by the time a user can click, onCreateDialog has assigned it.
	 */
	AlertDialog alertDialog;
	LayoutInflater layoutInflater;
	/**
	 * Root of the inflated layout; the delete-confirmation setter inflates nothing, so for that
	 * dialog it stays unset.
	 */
	View dialogView;
	FragmentManager fragmentManager;
	/**
	 * Written by each setter except the weight-increment one and applied in onCreateDialog as the
	 * touch-outside rule; for the weight-increment dialog it keeps the field default, false.
	 */
	boolean cancelable;
	/**
	 * Set at the end of onCreateDialog, before any button can be pressed, so the new-workout
	 * handler can use it.
	 */
	private Tracker mTracker;

	/**
	 * Called on a throwaway instance, as in new CustomDialog().newInstance(...), and returns a
	 * second instance that carries the arguments. A null or empty data is not stored, so
	 * getString("data") later returns null.
	 */
	public CustomDialog newInstance(int which, String data) {
		CustomDialog dialog = new CustomDialog();
		Bundle args = new Bundle();
		args.putInt(WHICH, which);
		if (data != null && !data.equals(""))
			args.putString("data", data);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		init();
		// Relies on arguments set through newInstance; a code that matches no case adds nothing to
		// the builder.
		switch (getArguments().getInt(WHICH)) {
		case DIALOG_SWAP_USER:
			setSwapUserDialog();
			break;
		case DIALOG_NEW_CATEGORY:
			setNewCategoryDialog();
			break;
		case DIALOG_CONFIRM_DELETE_CATEGORY:
			setConfirmDeleteCategoryDialog();
			break;
		case DIALOG_NEW_EXERCISE:
			setNewExerciseDialog();
			break;
		case DIALOG_NEW_WORKOUT:
			setNewWorkoutDialog();
			break;
		case DIALOG_PURCHASE_USER:
			setPurchaseUsersDialog();
			break;
		case DIALOG_OUT_OF_SETS:
			setOutOfSetsDialog();
			break;
		case DIALOG_TRIAL:
			setTrialDialog();
			break;
		case DIALOG_WEIGHT_INCREMENT:
			setWeightIncrementDialog();
		}
		// The view is attached here only after the setter has added all buttons, because create()
		// builds the dialog from what the builder holds at that moment.
		if (alertDialog == null) {
			dialogBuilder.setView(dialogView);
			alertDialog = dialogBuilder.create();
		}
		alertDialog.setCanceledOnTouchOutside(cancelable);
		GymBuddyApplication application = (GymBuddyApplication) getActivity().getApplication();
		// The cast assumes the host activity's application is a GymBuddyApplication.
		mTracker = application.getDefaultTracker();
		return alertDialog;
	}

	private void init() {
		// The theme comes from DialogUtils.getDialogStyle(), so every dialog type shares one
		// style.
		dialogBuilder = new AlertDialog.Builder(getActivity(), DialogUtils.getDialogStyle());
		layoutInflater = getActivity().getLayoutInflater();
		fragmentManager = getActivity().getSupportFragmentManager();
	}

	private void setNewExerciseDialog() {
		dialogView = layoutInflater.inflate(R.layout.dialog_new_exercise, null);
		final EditText editText = (EditText) dialogView.findViewById(R.id.dialog_new_exercise_edittext);
		final Spinner spinnerCategory = (Spinner) dialogView.findViewById(R.id.dialog_new_exercise_spinner_category);
		final Spinner spinnerType = (Spinner) dialogView.findViewById(R.id.dialog_new_exercise_spinner_type);
		// This cursor over all categories backs the category spinner and is read again on Save to
		// turn the selected position into a name; each button path closes it.
		final Cursor cursor = CategoriesDBUtils.getAllCategoriesCursor();
		// Category to preselect; when it is null, no row matches and the spinner stays on the
		// first item.
		final String categoryToSelect = getArguments().getString("data");

		String[] fromColumns = { "category" };
		int[] toViews = { android.R.id.text1 };
		dialogBuilder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String newExercise = editText.getText().toString().trim();
				// Trimming turns input like "   " into an empty string, so it is rejected like no
				// input.
				if (newExercise != null && newExercise.length() >= 1) {
					// Spinner positions equal cursor rows because the adapter is backed by this
					// same cursor.
					cursor.moveToPosition(spinnerCategory.getSelectedItemPosition());
					String category = cursor.getString(cursor.getColumnIndex("category"));
					// The spinner shows display labels; ExerciseTypeUtils maps the chosen label
					// back to the value that is stored.
					String type = ExerciseTypeUtils.getValueForDisplayed((String) spinnerType.getSelectedItem());
					if (!ExercisesDBUtils.exerciseExists(newExercise)) {
						ExercisesDBUtils.addNewExercise(newExercise, category, type);
						// The snackbar anchor depends on the host: the window's content view
						// inside SelectExerciseActivity, the main coordinator layout elsewhere.
						if (getActivity() instanceof SelectExerciseActivity)
							showSnackbar(getString(R.string.exercise_saved, newExercise), getActivity().getWindow()
									.getDecorView().findViewById(android.R.id.content));
						else
							showSnackbar(getString(R.string.exercise_saved, newExercise),
									getActivity().findViewById(R.id.main_coordinator_layout));
					} else {
						alertError(getString(R.string.exercise_exists));
						// A duplicate name reopens an empty dialog; data is null, so no category
						// is preselected.
						new CustomDialog().newInstance(DIALOG_NEW_EXERCISE, null).show(fragmentManager,
								"Add New Exercise Dialog");
					}
					cursor.close();
				} else {
					cursor.close();
					alertError(getString(R.string.please_enter_exercise_name));
					new CustomDialog().newInstance(DIALOG_NEW_EXERCISE, null).show(fragmentManager,
							"Add New Exercise Dialog");
					dialog.dismiss();
				}
			}
		});

		dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				cursor.close();
			}
		});

		final SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), R.layout.simple_spinner_item, cursor,
				fromColumns, toViews, 0);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		spinnerCategory.setAdapter(adapter);
		// Walks every row to preselect the matching category; if several rows match, the last one
		// wins.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			if (cursor.getString(cursor.getColumnIndex("category")).equals(categoryToSelect)) {
				spinnerCategory.setSelection(cursor.getPosition());
			}
			cursor.moveToNext();
		}

		// This order sets the order of the type spinner; the label picked there is converted back
		// on Save.
		String[] typesArray = new String[5];
		typesArray[0] = ExerciseType.WeightAndReps.getDisplayedValue();
		typesArray[1] = ExerciseType.DistanceAndTime.getDisplayedValue();
		typesArray[2] = ExerciseType.Barbell.getDisplayedValue();
		typesArray[3] = ExerciseType.Reps.getDisplayedValue();
		typesArray[4] = ExerciseType.Time.getDisplayedValue();

		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item,
				typesArray);
		typeAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		spinnerType.setAdapter(typeAdapter);
		// Outside touches do not dismiss, so input is lost only through a button.
		cancelable = false;
	}

	private void setNewCategoryDialog() {
		dialogView = layoutInflater.inflate(R.layout.dialog_single_input, null);
		TextView text = (TextView) dialogView.findViewById(R.id.dialog_single_input_text);
		text.setText(getString(R.string.enter_new_category));
		dialogBuilder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The input is read from the dialogView field when the user clicks, not when the
				// dialog is built.
				EditText editText = (EditText) dialogView.findViewById(R.id.dialog_single_input_edittext);
				String category = editText.getText().toString().trim();
				if (category != null && category.length() >= 1) {
					// A new name is saved with no confirmation shown; an existing name gets an
					// error toast and a fresh empty dialog.
					if (!CategoriesDBUtils.categoryExists(category)) {
						CategoriesDBUtils.saveNewCategory(category);
					} else {
						alertError(getString(R.string.category_exists));
						new CustomDialog().newInstance(DIALOG_NEW_CATEGORY, null).show(fragmentManager,
								"Add New Category Dialog");
					}
				} else {
					alertError(getString(R.string.please_enter_category_name));
					new CustomDialog().newInstance(DIALOG_NEW_CATEGORY, null).show(fragmentManager,
							"Add New Category Dialog");
				}
			}
		});
		dialogBuilder.setNegativeButton(getString(R.string.cancel), null);
		cancelable = false;
	}

	private void setConfirmDeleteCategoryDialog() {
		// The category name passed as data goes into an HTML-formatted string, so the markup in
		// that string resource renders in the message.
		dialogBuilder.setMessage(Html.fromHtml(getString(R.string.confirm_delete_category, getArguments().getString("data"))));
		dialogBuilder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The name is read again from the arguments when the user clicks, so the deleted
				// category is always the one shown in the message.
				String category = getArguments().getString("data");
				CategoriesDBUtils.deleteCategory(category);
				showSnackbar(getString(R.string.category_deleted, category), getActivity().findViewById(R.id.main_coordinator_layout));
			}
		});
		dialogBuilder.setNegativeButton(getString(R.string.cancel), null);
		cancelable = false;
	}

	private void setNewWorkoutDialog() {
		dialogView = layoutInflater.inflate(R.layout.dialog_single_input, null);
		TextView text = (TextView) dialogView.findViewById(R.id.dialog_single_input_text);
		text.setText(getString(R.string.enter_workout_name));
		dialogBuilder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditText editText = (EditText) dialogView.findViewById(R.id.dialog_single_input_edittext);
				String newWorkout = editText.getText().toString().trim();
				// Empty input gets a plain long toast, without the red background that alertError
				// applies, and a fresh dialog.
				if (newWorkout != null && !newWorkout.equals("")) {
					WorkoutsDBUtils.addNewWorkout(newWorkout);
					// Sends an analytics event whose label is the workout name.
					mTracker.send(new HitBuilders.EventBuilder().setCategory("Workout - Created").setLabel(newWorkout)
							.build());
					showSnackbar(getString(R.string.workout_saved, newWorkout),
							getActivity().findViewById(R.id.main_coordinator_layout));
				} else {
					Toast.makeText(getActivity(), getString(R.string.please_enter_workout_name), Toast.LENGTH_LONG)
							.show();
					new CustomDialog().newInstance(DIALOG_NEW_WORKOUT, null).show(fragmentManager,
							"Add New Workout Dialog");
				}
			}
		});
		dialogBuilder.setNegativeButton(getString(R.string.cancel), null);
		cancelable = false;

	}

	private void setSwapUserDialog() {
		dialogView = layoutInflater.inflate(R.layout.dialog_swap_user, null);
		// The add-user icon is chosen to contrast with the current theme.
		if (ThemeUtils.isDarkMode())
			((ImageButton) dialogView.findViewById(R.id.new_user)).setImageResource(R.drawable.baseline_add_white_24);
		else
			((ImageButton) dialogView.findViewById(R.id.new_user)).setImageResource(R.drawable.ic_add_black_24dp);
		final ListView listView = (ListView) dialogView.findViewById(R.id.swap_user_dialog_list);
		final ArrayList<String> usersList = UsersUtils.getUsersArray();
		dialogBuilder.setView(dialogView);
		// Built here rather than in onCreateDialog because SwapUserArrayAdapter is given the
		// dialog itself.
		alertDialog = dialogBuilder.create();
		final SwapUserArrayAdapter adapter = new SwapUserArrayAdapter(getActivity(),
				R.layout.dialog_swap_user_item, R.id.dialog_swap_user_text, usersList, alertDialog);
		listView.setAdapter(adapter);
		// Size the list so that every user row fits
		listView.getLayoutParams().height = usersList.size() * 160;
		// Holds the class-name suffix used to relaunch an activity after a swap, and is passed on
		// to NewUserDialog.
		final String callingActivity = getArguments().getString("data");
		dialogView.findViewById(R.id.new_user).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Below the allowed count the new-user dialog opens; otherwise the purchase dialog
				// opens with the allowed count as a string, which setPurchaseUsersDialog parses
				// back.
				if (UsersUtils.getCurrentNumberUsers() < UsersUtils.getNumberAllowedUsers())
					new NewUserDialog().newInstance(DIALOG_SWAP_USER, callingActivity).show(fragmentManager,
							"Add New User Dialog");
				else
					new CustomDialog().newInstance(DIALOG_PURCHASE_USER,
							String.valueOf(UsersUtils.getNumberAllowedUsers())).show(fragmentManager,
							"Purchase Users Dialog");
				alertDialog.dismiss();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are found by an Integer tag equal to their position, so every row must be
				// tagged that way and be laid out; sizing the list to hold all rows keeps every
				// row present. The tapped row's radio button is checked and all others are
				// cleared.
				for (int i = 0; i < usersList.size(); i++) {
					if (i == position) {
						view = listView.findViewWithTag(position);
						RadioButton radioButton = (RadioButton) view.findViewById(R.id.dialog_swap_user_radiobutton);
						radioButton.setChecked(true);
						TextView name = (TextView) view.findViewById(R.id.dialog_swap_user_text);
						// The user name is taken from the row's text, not from usersList.
						PreferencesUtils.setCurrentUser(name.getText().toString());
					} else {
						RadioButton radioButton = (RadioButton) listView.findViewWithTag(i).findViewById(
								R.id.dialog_swap_user_radiobutton);
						radioButton.setChecked(false);
					}
				}
				Intent intent = new Intent();
				// The "data" argument is appended directly to the package name, so it must begin
				// with the separator. For example, ".SomeActivity" resolves to
				// "rentarel.gymbuddy.SomeActivity".
				intent.setClassName("rentarel.gymbuddy", "rentarel.gymbuddy"
                        + CustomDialog.this.getArguments().getString("data"));
				// SINGLE_TOP reuses the target activity if it is already on top instead of
				// stacking a new copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				alertDialog.dismiss();
			}
		});
		cancelable = true;
	}

	private void setPurchaseUsersDialog() {
		dialogView = layoutInflater.inflate(R.layout.purchase_user_dialog, null);
		// data must be an integer string, as the swap-user dialog passes it; parseInt throws on
		// null or on non-numeric text.
		int current = Integer.parseInt(getArguments().getString("data"));
		dialogBuilder.setMessage(getString(R.string.max_users_reached, current));
		Button oneUser = (Button) dialogView.findViewById(R.id.buy_one);
		Button unlimitedUsers = (Button) dialogView.findViewById(R.id.buy_unlimited);
		dialogBuilder.setPositiveButton(getString(R.string.close), null);
		// One listener serves both buy buttons; the clicked view's id picks the purchase extra
		// sent to InAppBillingActivity.
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), InAppBillingActivity.class);
				switch (v.getId()) {
				case R.id.buy_one:
					intent.putExtra("purchase", "one");
					break;
				case R.id.buy_unlimited:
					intent.putExtra("purchase", "unlimited");
					break;
				}
				// The dialog is dismissed before the billing activity starts.
				alertDialog.dismiss();
				startActivity(intent);
			}
		};
		oneUser.setOnClickListener(onClickListener);
		unlimitedUsers.setOnClickListener(onClickListener);
		cancelable = true;
	}

	private void setOutOfSetsDialog() {
		dialogView = layoutInflater.inflate(R.layout.purchase_sets_dialog, null);
		new SetsDBUtils();
		// With no sets left, only the limit message is shown; otherwise the warning shows saved
		// and allowed counts, for example 45 of 50.
		if (!NumberSetsUtils.canAddMoreSets())
			dialogBuilder.setMessage(getString(R.string.max_sets_reached));
		else
			dialogBuilder.setMessage(getString(R.string.max_sets_warning, NumberSetsUtils.getNumberSavedSets(),
					NumberSetsUtils.getNumberAllowedSets()));
		Button unlimitedSets = (Button) dialogView.findViewById(R.id.buy_unlimited_sets);
		dialogBuilder.setPositiveButton(getString(R.string.close), null);
		unlimitedSets.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), InAppBillingActivity.class);
				switch (v.getId()) {
				case R.id.buy_unlimited_sets:
					intent.putExtra("purchase", "unlimited_sets");
					break;
				}
				alertDialog.dismiss();
				startActivity(intent);
			}
		});
		cancelable = true;
	}
	
	/**
	 * Uses the same layout and buy button as the out-of-sets dialog, but the message always shows
	 * the used and allowed counts.
	 */
	private void setTrialDialog() {
		dialogView = layoutInflater.inflate(R.layout.purchase_sets_dialog, null);
		int allowedSets = NumberSetsUtils.getNumberAllowedSets();
		int usedSets = NumberSetsUtils.getNumberSavedSets();
		dialogBuilder.setMessage(String.format("You have used %d of %d allowed sets.", usedSets, allowedSets));
		Button unlimitedSets = (Button) dialogView.findViewById(R.id.buy_unlimited_sets);
		dialogBuilder.setPositiveButton(getString(R.string.close), null);
		unlimitedSets.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), InAppBillingActivity.class);
				switch (v.getId()) {
				case R.id.buy_unlimited_sets:
					intent.putExtra("purchase", "unlimited_sets");
					break;
				}
				alertDialog.dismiss();
				startActivity(intent);
			}
		});
		cancelable = true;
	}

	private void setWeightIncrementDialog() {
		dialogView = layoutInflater.inflate(R.layout.dialog_weight_increment, null);
		final String exercise = getArguments().getString("data");
		ExercisesDBUtils.getDefaultWeightIncrementForExercise(exercise);
		// The stored increment list; when none is stored, the list falls back to five defaults
		// from 1 to 10.
		ArrayList<Double> data = PreferencesUtils.getWeightIncrementValuesArray();
		if (data == null) {
			Double[] temp = new Double[5];
			temp[0] = 1.0;
			temp[1] = 1.25;
			temp[2] = 2.5;
			temp[3] = 5.0;
			temp[4] = 10.0;
			data = new ArrayList<Double>(Arrays.asList(temp));
		}
		// A final alias is needed so the anonymous listeners below can add to the same list.
		final ArrayList<Double> optionsList = data;
		dialogBuilder.setTitle(getString(R.string.dialog_weight_increment) + ": " + exercise);
		dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});

		// The exercise's current increment is passed to the adapter; when an item is chosen, it is
		// stored for this exercise and the dialog closes.
		final double defaultIncrement = ExercisesDBUtils.getDefaultWeightIncrementForExercise(exercise);
		ListView listView = (ListView) dialogView.findViewById(R.id.list_weight_increment);
		listView.setClickable(true);
		final WeightIncrementDialogAdapter adapter = new WeightIncrementDialogAdapter(getActivity(),
				R.layout.list_item_weight_increment, optionsList, defaultIncrement, new WeightIncrementDialogListener() {

					@Override
					public void onIncrementSelected(Double selectedItem) {
						double newDefaultIncrement = selectedItem.doubleValue();
						ExercisesDBUtils.setDefaultWeightIncrementForExercise(exercise, newDefaultIncrement);
						alertDialog.dismiss();
					}
				});
		listView.setAdapter(adapter);
		Button button = (Button) dialogView.findViewById(R.id.dialog_weight_increment_button);
		final EditText editText = (EditText) dialogView.findViewById(R.id.dialog_weight_increment_edittext);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input and non-numeric text such as "." are ignored. Duplicates are kept. The
				// list is sorted before it is saved, so adding 7.5 to [1, 1.25, 2.5, 5, 10] stores
				// [1, 1.25, 2.5, 5, 7.5, 10].
				String inputText = editText.getText().toString();
				if (inputText != null && inputText.length() > 0) {
					Double input;
					try {
						input = Double.valueOf(inputText);
					} catch (NumberFormatException e) {
						return;
					}
					optionsList.add(input);
					Collections.sort(optionsList);
					adapter.notifyDataSetChanged();
					// The whole sorted list is saved, so later weight-increment dialogs also show
					// the new value.
					PreferencesUtils.setWeightIncrementValues(optionsList);
				}
			}
		});
	}

	/**
	 * The snackbar background comes from the theme's blue color resource.
	 */
	private void showSnackbar(String message, View view) {
		Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
		ViewGroup group = (ViewGroup) snackbar.getView();
		group.setBackgroundResource(ThemeUtils.getBlueColor());
		snackbar.show();
	}

	/**
	 * Errors show as a short toast, with a red background where the toast has a view (text
	 * toasts have none from Android 11 on).
	 */
	private void alertError(String error) {
		Toast toast = Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT);
		ViewGroup group = (ViewGroup) toast.getView();
		if (group != null) group.setBackgroundResource(R.color.red);
		toast.show();
	}

	/**
	 * Bundle key under which newInstance stores the dialog code and onCreateDialog reads it.
	 */
	public static final String WHICH = "which_dialog";

	/**
	 * Dialog codes passed to newInstance and dispatched in the switch in onCreateDialog.
	 */
	public static final int DIALOG_SWAP_USER = 1;
	public static final int DIALOG_NEW_CATEGORY = 2;
	public static final int DIALOG_DELETE_CATEGORY = 3;
	public static final int DIALOG_CONFIRM_DELETE_CATEGORY = 4;
	public static final int DIALOG_NEW_EXERCISE = 5;
	public static final int DIALOG_NEW_WORKOUT = 6;
	public static final int DIALOG_PURCHASE_USER = 7;
	public static final int DIALOG_OUT_OF_SETS = 8;
	public static final int DIALOG_TRIAL = 9;
	public static final int DIALOG_WEIGHT_INCREMENT = 10;

}
