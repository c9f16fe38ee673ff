/*
 * Lets the user view the barbell plates saved for the current unit system and add a new plate with
 * a colour. Weights and colours live in private preferences as two JSON arrays under per-unit keys
 * (lbs or kg), kept parallel so index i of one matches index i of the other. onResume reloads both
 * lists, builds the list adapter from them and sizes the window to the row count. The inline add
 * form inserts a plate in descending weight order, puts its colour at the same index, redraws the
 * list and writes both arrays back. Dismissal is reported to the listener passed at creation.
 */
package rentarel.gymbuddy.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaldedex.apps.lib.colorpicker.ColorPickerDialog;
import com.zaldedex.apps.lib.colorpicker.ColorPickerSwatch;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.adapters.BarbellSettingsPlatesListAdapter;
import rentarel.gymbuddy.enums.UnitSystem;
import rentarel.gymbuddy.interfaces.BarbellSettingsListener;
import rentarel.gymbuddy.utilities.DialogUtils;
import rentarel.gymbuddy.utilities.GeneralUtils;
import rentarel.gymbuddy.utilities.ListViewUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;
import rentarel.gymbuddy.utilities.ThemeUtils;

/**
 * 
 * Barbell Plate Colors and Values Settings Dialog Fragment
 *
 */
public class BarbellSettingsDialogFragment extends DialogFragment {

	/**
	 * Inflated dialog content; onCreateDialog sets it, and initList looks the ListView up inside
	 * it again on every rebuild.
	 */
	private View view;
	private UnitSystem unitSystem;
	private ListView listView;
	private BarbellSettingsPlatesListAdapter adapter;
	private BarbellSettingsListener listener;
	private TextView addPlate;
	private LinearLayout addPlateView;
	/**
	 * Parallel lists reloaded from preferences: colors.get(i) is the colour of weights.get(i), and
	 * the add path keeps weights sorted in descending order.
	 */
	private ArrayList<Integer> colors;
	private ArrayList<Double> weights;
	/**
	 * Colour for the plate being added; it is reset to plate_blue each time the add form opens and
	 * replaced by whatever the picker returns.
	 */
	int colorToSave;

	/**
	 * Creates a new instance of the dialog fragment
	 * 
	 * @param unitSystem
	 * @param listener
	 * @requires both params to not be null
	 * @return dialog fragment
	 */
	public static BarbellSettingsDialogFragment newInstance(UnitSystem unitSystem, BarbellSettingsListener listener){
		// Unit system and listener travel in the arguments bundle and are read back in
		// onCreateDialog; putParcelable means the listener has to be a Parcelable.
		BarbellSettingsDialogFragment dialog = new BarbellSettingsDialogFragment();
		Bundle args = new Bundle();
		args.putSerializable("unit", unitSystem);
		args.putParcelable("listener", listener);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), DialogUtils.getDialogStyle());
		view = getActivity().getLayoutInflater().inflate(R.layout.dialog_barbell_settings, null);
		builder.setView(view);
		// Arguments are read here, so unitSystem and listener are set before onResume and
		// onDismiss use them.
		unitSystem = (UnitSystem) getArguments().getSerializable("unit");
		listener = (BarbellSettingsListener) getArguments().getParcelable("listener");
		addPlate = (TextView) view.findViewById(R.id.add_plate);
		if(ThemeUtils.isDarkMode()){
			addPlate.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.baseline_add_white_24),
			null, null, null);
		}
		addPlateView = (LinearLayout) view.findViewById(R.id.add_plate_view);

		// No click handler is given, so the button just closes the dialog, and onDismiss then
		// notifies the listener.
		builder.setPositiveButton(getString(R.string.close), null);
		return builder.create();
	}

	@Override
	public void onResume() {
		// Order matters: both lists must be loaded before initList pairs them, and initList must
		// set listView before setLayoutHeight counts its rows. Because this runs on every resume,
		// preferences are re-read each time the dialog comes back.
		getWeights();
		getColors();
		initList();
		setLayoutHeight();
		addPlate.setOnClickListener(addPlateListener);
		super.onResume();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The listener is told before the framework's own dismissal handling runs.
		listener.onSettingsDismissed();
		super.onDismiss(dialog);
	}

	/**
	 * Sets the dialogs layout height
	 */
	public void setLayoutHeight() {
		// Width fills the screen, and height grows by 70dp per plate plus a fixed 100dp, converted
		// to pixels; for example 5 plates give 70*5 + 100 = 450dp.
		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = (GeneralUtils.dipsToPixels(70)*listView.getCount())+(GeneralUtils.dipsToPixels(100));

		getDialog().getWindow().setAttributes(params);
		// After the window, the ListView itself is resized to fit its rows.
		ListViewUtils.setListViewHeightBasedOnItems(listView);
	}

	/**
	 * Initializes the list
	 */
	private void initList() {
		listView = (ListView) view.findViewById(R.id.listview);
		// Each row is a map holding the weight and colour from the same index, so colors must have
		// at least as many entries as weights.
		ArrayList<HashMap> output = new ArrayList<HashMap>();
		for (int i = 0; i < weights.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("weight", weights.get(i));
			map.put("color", colors.get(i));
			output.add(map);
		}
		// The adapter receives this fragment along with the rows.
		adapter = new BarbellSettingsPlatesListAdapter(getActivity(), this, output, unitSystem);
		listView.setAdapter(adapter);
	}

	/**
	 * Loads the barbell plates from shared preferences
	 */
	private void getWeights() {
		// Imperial reads the lbs key; every other unit system reads the kg key.
		String weights = "";
		if (unitSystem == UnitSystem.Imperial) {
			weights = PreferencesUtils.getPrivatePreferences().getString("barbell_plates_lbs", "");
		} else {
			weights = PreferencesUtils.getPrivatePreferences().getString("barbell_plates_kg", "");
		}
		// With a raw ArrayList target, Gson turns JSON numbers into Double, which matches the
		// declared ArrayList<Double>.
		this.weights = new Gson().fromJson(weights, ArrayList.class);
	}

	/**
	 * Loads the barbell plates colors from shared preferences
	 */
	private void getColors() {
		String colors = "";
		if (unitSystem == UnitSystem.Imperial) {
			colors = PreferencesUtils.getPrivatePreferences().getString("barbell_plate_colors_lbs", "");
		} else {
			colors = PreferencesUtils.getPrivatePreferences().getString("barbell_plate_colors_kg", "");
		}
		// TypeToken keeps the element type, so Gson yields Integer colour values instead of the
		// Doubles a raw ArrayList would give.
		Type type = new TypeToken<ArrayList<Integer>>(){}.getType();
		this.colors = new Gson().fromJson(colors, type);
	}

	/**
	 * Listener to add plate button
	 */
	private View.OnClickListener addPlateListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Swaps the add button for the inline form; every path through the save handler swaps
			// them back.
			addPlate.setVisibility(View.GONE);
			addPlateView.setVisibility(View.VISIBLE);
			final View color = addPlateView.findViewById(R.id.add_plate_color);

			// Each opening of the form starts from plate_blue, and the swatch background is tinted
			// with it.
			colorToSave = getResources().getColor(R.color.plate_blue);
			color.getBackground().setColorFilter(colorToSave, PorterDuff.Mode.SRC_ATOP);
			color.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int[] mColors = new int[]{
							getResources().getColor(R.color.plate_red),
							getResources().getColor(R.color.plate_purple),
							getResources().getColor(R.color.plate_blue),
							getResources().getColor(R.color.plate_teal),
							getResources().getColor(R.color.plate_green),
							getResources().getColor(R.color.plate_yellow),
							getResources().getColor(R.color.plate_pink),
							getResources().getColor(R.color.plate_indigo),
							getResources().getColor(R.color.plate_cyan),
							getResources().getColor(R.color.plate_lime),
							getResources().getColor(R.color.plate_deep_purple),
							getResources().getColor(R.color.plate_amber)};

					// The picker opens with colorToSave preselected; a pick tints the swatch and
					// becomes the colour saved with the plate.
					ColorPickerDialog dialog = ColorPickerDialog.newInstance(getString(R.string.select_color), mColors,
							colorToSave, 4, 2);
					dialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {

						@Override
						public void onColorSelected(int selectedColor) {
							color.getBackground().setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
							colorToSave = selectedColor;
						}
					});
					dialog.show(getActivity().getFragmentManager(), "color_picker");
				}
			});
			// Any unit system other than Imperial is labelled kg, matching the keys used for
			// loading and saving.
			String unit = unitSystem == UnitSystem.Imperial ? "lbs" : "kg";
			((TextView)addPlateView.findViewById(R.id.add_plate_unit)).setText(unit);
			final EditText editText = ((EditText)addPlateView.findViewById(R.id.add_plate_weight));
			// Focus moves to the weight field so the user can type at once.
			editText.requestFocus();
			((TextView)addPlateView.findViewById(R.id.save_plate)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String value = editText.getText().toString();
					// Text that is not a number, such as a lone ".", counts as empty.
					double plate = 0;
					try {
						plate = Double.parseDouble(value);
					} catch (NumberFormatException e) {
						value = "";
					}
					if (!TextUtils.isEmpty(value)) {
						// Rows deleted or recoloured since onResume are saved already, so the add
						// starts from the saved lists.
						getWeights();
						getColors();
						// contains compares boxed Doubles by value, so entering 20 when 20.0 is
						// saved counts as a duplicate and only shows a toast.
						if (!weights.contains(plate)) {
							weights.add(plate);
							// Sorting ascending and then reversing gives descending order; the
							// loop then finds the new plate's index so its colour lands in the
							// same slot. Example: [45, 25, 10] plus 35 becomes [45, 35, 25, 10],
							// position 1, and the colour is inserted at colors index 1.
							Collections.sort(weights);
							Collections.reverse(weights);
							int position = 0;
							for (int i = 0; i < weights.size(); i++) {
								if (weights.get(i) == plate) {
									position = i;
									break;
								}
							}
							colors.add(position, colorToSave);
							// The list is rebuilt and the window resized before saving, so the new
							// row shows and the window gains one row's height.
							initList();
							setLayoutHeight();
							// Both arrays are written under the same keys getWeights and getColors
							// read, and commit writes them synchronously.
							if (unitSystem == UnitSystem.Imperial) {
								PreferencesUtils.getPrivatePreferences().edit().putString("barbell_plate_colors_lbs", new Gson().toJson(colors)).commit();
								PreferencesUtils.getPrivatePreferences().edit().putString("barbell_plates_lbs", new Gson().toJson(weights)).commit();
							} else {
								PreferencesUtils.getPrivatePreferences().edit().putString("barbell_plate_colors_kg", new Gson().toJson(colors)).commit();
								PreferencesUtils.getPrivatePreferences().edit().putString("barbell_plates_kg", new Gson().toJson(weights)).commit();
							}
						} else {
							Toast.makeText(getActivity(), getString(R.string.weight_exists), Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getActivity(), getString(R.string.invalid_weight), Toast.LENGTH_SHORT).show();
					}
					// Reached on success, duplicate and invalid input alike, so the form always
					// closes after Save.
					addPlate.setVisibility(View.VISIBLE);
					addPlateView.setVisibility(View.GONE);
				}
			});
		}
	};
}
