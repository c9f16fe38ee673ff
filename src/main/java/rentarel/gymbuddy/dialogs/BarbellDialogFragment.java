/*
 * Shows a dialog that draws a loaded barbell for a given weight and lets the user add plates by
 * tapping them or undo them. The resulting total goes to the host activity when the dialog is
 * dismissed. init reads the unit, target weight and bar weight from the arguments and loads plate
 * weights and colors from private preferences, writing defaults back. It then builds the tappable
 * plate buttons and splits the target greedily into plates for each side. Plates on the bar are
 * kept only as dp heights in addedPlateDPs; setPlates sorts them onto six left/right slot views,
 * and a plate's weight and color are recovered from its height by index lookup. init needs both
 * the inflated view and the attached activity, so whichever of onAttach or onCreateDialog finds
 * the other already set calls it.
 */
package rentarel.gymbuddy.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.enums.UnitSystem;
import rentarel.gymbuddy.interfaces.BarbellDismissListener;
import rentarel.gymbuddy.interfaces.BarbellListener;
import rentarel.gymbuddy.interfaces.BarbellSettingsListener;
import rentarel.gymbuddy.utilities.DialogUtils;
import rentarel.gymbuddy.utilities.GeneralUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;
import rentarel.gymbuddy.utilities.ThemeUtils;
import rentarel.gymbuddy.views.HexagonalBarbellPlate;

public class BarbellDialogFragment extends DialogFragment implements BarbellListener {

	private Activity activity;
    /**
     * Selectable plate i gets view id base + i, and both setPlateUnit and the END_OF layout rule
     * find plates by this id.
     */
    private static final int SELECTABLE_PLATE_ID_BASE = 1212125;
    private View view;
    /**
     * Drawn height in dp for each plate type, indexed like weightValues and savedColors. It is
     * computed as pounds * 0.95 + 28, so a 45 lb plate is 70.75 dp.
     */
    private float[] dpHeights;
    private TextView weightField;
    private double barbellWeight;
    
    /**
     * Plates on one side of the bar, stored as dp heights rather than weights. getIndexOfDPHeight
     * turns a height back into its index in weightValues.
     */
    private List<Float> addedPlateDPs = new ArrayList<>();
    private ArrayList<Integer> savedColors;
    private ArrayList<Double> savedWeights;
    
    /**
     * Same order as savedWeights. The plate split walks it in this order and uses its last entry
     * as the rounding step.
     */
    private ArrayList<Double> weightValues;
    private UnitSystem unitSystem;
    /**
     * Static, so the dialog that the settings listener reopens is given the last value any
     * instance wrote.
     */
    private static String weight;



    /**
     * init reads these three arguments back under the same keys.
     */
    public static BarbellDialogFragment newInstance(String weight, UnitSystem unitSystem, double barbellWeight) {
    	BarbellDialogFragment fragment = new BarbellDialogFragment();
        Bundle args = new Bundle();
        args.putString("weight", weight);
        args.putSerializable("unit", unitSystem);
        args.putDouble("barbellWeight", barbellWeight);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
	public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	this.activity = activity;
    	// If onCreateDialog has already inflated the view, init runs here. Otherwise
    	// onCreateDialog runs it once the view exists.
    	if(view != null)
    		init();
    }
    
    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), DialogUtils.getDialogStyle());
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_barbell, null);
        
        if(ThemeUtils.isDarkMode()){
            ((ImageButton)view.findViewById(R.id.remove_plate)).setImageResource(R.drawable.baseline_undo_white_24);
            ((ImageButton)view.findViewById(R.id.edit_plates)).setImageResource(R.drawable.ic_settings_white_18dp);
        } else {
            ((ImageButton)view.findViewById(R.id.remove_plate)).setImageResource(R.drawable.ic_undo_black_24dp);
            ((ImageButton)view.findViewById(R.id.edit_plates)).setImageResource(R.drawable.ic_settings_black_24dp);
        }
        // Both buttons route to the BarbellListener methods this class implements.
        view.findViewById(R.id.remove_plate).setOnClickListener(v -> onRemovePlate());
        view.findViewById(R.id.edit_plates).setOnClickListener(v -> onSettings());
  
        builder.setView(view);
        
        // init needs the activity for resources and for creating plate views. If onAttach has not
        // run yet, it calls init itself.
        if(activity != null)
        	init();
        
        return builder.create();
	}
    
	private void init(){
	    unitSystem = (UnitSystem) getArguments().getSerializable("unit");
	    getSavedWeights();
	    getSavedColors();
	    getWeightValues();
	    addSelectablePlates();
        weightField = (TextView) view.findViewById(R.id.weight_input);
	    weight = getArguments().getString("weight");
	    // Commas become dots so a decimal-comma weight parses; for example, "102,5" becomes 102.5.
	    double previousWeight = Double.parseDouble(weight.replace(",", "."));
	    
	    TextView barText = (TextView) view.findViewById(R.id.bar_text);
	    barbellWeight = getArguments().getDouble("barbellWeight");
	    if(unitSystem == UnitSystem.Imperial)
	    	barText.setText(getString(R.string.bar) + formatDouble(barbellWeight) + " lbs");
	    else
	    	barText.setText(getString(R.string.bar) + formatDouble(barbellWeight) + " kg");

	    // compute plates
	    double barbellBalanceWeight = weightValues.get(weightValues.size() - 1);
	    // Rounds to the nearest multiple of the last plate weight. With a 1.25 step, 101 gives
	    // 80.8, which rounds to 81 steps and becomes 101.25.
	    double previousWeightBalanced = Math.round(previousWeight / barbellBalanceWeight) * barbellBalanceWeight;
	    
	    // don't use plates if weight isn't large enough
	    if (previousWeightBalanced <= barbellWeight ||
	    		previousWeightBalanced % barbellBalanceWeight != 0) {
	    	// Only the bar is shown when the rounded target does not exceed the bar weight or is
	    	// not an exact multiple of the step.
	    	weight = formatDouble(barbellWeight);
	    	weightField.setText(weight);
	    } else {

	    	//use plates
	    	weightField.setText(formatDouble(barbellWeight));

		    // Weight for each side, split greedily in list order. With metric defaults, a target
		    // of 100 and a 20 kg bar leave 40 per side: one 25 leaves 15, no 20s fit, and one 15
		    // leaves 0.
		    double plateWeight = (previousWeightBalanced - barbellWeight) / 2.0;
		    int[] platesNeeded = new int[weightValues.size()];
		    for (int i = 0; i < platesNeeded.length; i++) {
		    	platesNeeded[i] = (int) (plateWeight / weightValues.get(i));
		    	plateWeight = plateWeight % weightValues.get(i);
		    }
		    
		    for (int i = 0; i < platesNeeded.length; i++) {
		    	for (int k = 0; k < platesNeeded[i]; k++) {
		    		double thisPlateWeight = weightValues.get(i);
		    		
		    		// The plate weight is parsed back from its string form and matched to its dp
		    		// height through its list index.
		    		float plateDPHeight = dpHeights[getIndexOfPlate(Double.parseDouble(String.valueOf(thisPlateWeight)))];
		    		addedPlateDPs.add(plateDPHeight);
		    		// Each added plate re-sorts and redraws all slots.
		    		setPlates();
		    		
		    		// The running total rises by twice the plate weight, once for each side of the
		    		// bar.
		    		weight = formatDouble(Double.parseDouble(weightField.getText().toString()) + Double.parseDouble(String.valueOf(thisPlateWeight)) * 2);
		            weightField.setText(weight);
		    	}
		    }
		    
			// The displayed total is then overwritten with the rounded target, whatever the
			// running sum reached.
			weight = formatDouble(previousWeightBalanced);
	        weightField.setText(weight);

	    }
		
		// Labels the selectable plates with their weights once they exist.
		setPlateUnit();
		
	}
	
	/**
	 * Uses exact double comparison and falls back to index 0 when nothing matches, as
	 * getIndexOfDPHeight does.
	 */
	private int getIndexOfPlate(double weight){
		for(int i = 0; i < weightValues.size(); i++){
			if(weightValues.get(i) == weight)
				return i;
		}
		return 0;
	}
	
	/**
	 * Scans in order, so when two plate types share a height, the first one's index is returned.
	 */
	private int getIndexOfDPHeight(float dpHeight){
		for(int i = 0; i < dpHeights.length; i++){
			if(dpHeights[i] == dpHeight)
				return i;
		}
		return 0;
	}
	
	/**
	 * Sorts heights in descending order so slot 1 gets the tallest plate. Only the first six are
	 * shown; slots with no plate are hidden, and the views are found by the names left_plate_N and
	 * right_plate_N.
	 */
	private void setPlates(){
		Collections.sort(addedPlateDPs);
		Collections.reverse(addedPlateDPs);
		for(int i = 0; i < 6; i ++){
			int id = activity.getResources().getIdentifier("left_plate_" + String.valueOf(i + 1), "id", activity.getPackageName());
			int id2 = activity.getResources().getIdentifier("right_plate_" + String.valueOf(i + 1), "id", activity.getPackageName());
			TextView plate1 = (TextView) view.findViewById(id);
			TextView plate2 = (TextView) view.findViewById(id2);
			// True when there are fewer plates than slot i + 1, so the slot stays empty.
			if(addedPlateDPs.size() - 1 < i){
				plate1.setVisibility(View.GONE);
				plate2.setVisibility(View.GONE);
			}
			else{
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) plate1.getLayoutParams();
				RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) plate2.getLayoutParams();
				params.height = GeneralUtils.dipsToPixels(addedPlateDPs.get(i));
				params2.height = GeneralUtils.dipsToPixels(addedPlateDPs.get(i));
				plate1.setLayoutParams(params);
				plate2.setLayoutParams(params2);
				plate1.setBackgroundColor(savedColors.get(getIndexOfDPHeight(addedPlateDPs.get(i))));
				plate2.setBackgroundColor(savedColors.get(getIndexOfDPHeight(addedPlateDPs.get(i))));
				plate1.setVisibility(View.VISIBLE);
				plate2.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Clamps to the bar weight so the field never shows less than the bar. It formats with up to
	 * three decimals and a '.' separator whatever the locale, so Double.parseDouble can read the
	 * text back; for example, 102.5 becomes "102.5".
	 */
	private String formatDouble(double value){
		// ensure weight is at least barbell weight
		if (value < barbellWeight) {
			value = barbellWeight;
		}
		DecimalFormat weightFormat = new DecimalFormat("##.###");
		DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');
		weightFormat.setDecimalFormatSymbols(decimalFormatSymbols);
	    return weightFormat.format(value);
	}

    @Override
    public void onRemovePlate() {
        // Because setPlates keeps the list in descending order, the last element is the lightest
        // plate on the bar, not the one added last.
        if(addedPlateDPs.size() > 0){
            float plate = addedPlateDPs.get(addedPlateDPs.size() - 1);
            addedPlateDPs.remove(addedPlateDPs.size() - 1);
            setPlates();
            // Subtracts the removed plate from both sides; formatDouble stops the total from going
            // below the bar weight.
            weight = formatDouble(Double.parseDouble(weightField.getText().toString()) - weightValues.get(getIndexOfDPHeight(plate)) * 2);
            weightField.setText(weight);
        }
    }

    @Override
    public void onSettings() {
        // Passes listener so that closing the settings dialog reopens this dialog with the new
        // plates.
        BarbellSettingsDialogFragment.newInstance(unitSystem, listener)
                .show(activity.getFragmentManager(), "barbell_settings");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ((BarbellDismissListener)activity).onBarbellDialogDismissed(weightField.getText().toString());
    	super.onDismiss(dialog);
    }
    
    
    /**
     * Sets each selectable plate's text to its weight. onPlateClick later parses that text to find
     * the plate type.
     */
    private void setPlateUnit(){
        for(int i = 0; i < weightValues.size(); i++){
            HexagonalBarbellPlate plate = (HexagonalBarbellPlate) view.findViewById(SELECTABLE_PLATE_ID_BASE + i);
            DecimalFormat weightFormat = new DecimalFormat("##.###");
            DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
            decimalFormatSymbols.setDecimalSeparator('.');
            weightFormat.setDecimalFormatSymbols(decimalFormatSymbols);
            plate.setText(weightFormat.format(weightValues.get(i)));
        }
    }
    
    /**
     * When six plates are already on the bar, the scan runs from the lightest (index 5) toward the
     * heaviest and swaps out the first plate whose height differs from the tapped one, subtracting
     * its weight from both sides. If all six match the tapped plate, the tap does nothing; for
     * example, six 25s and a tap on 25 leaves the bar unchanged.
     */
    private View.OnClickListener onPlateClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String value = ((TextView)v).getText().toString();
			float plateDPHeight = dpHeights[getIndexOfPlate(Double.parseDouble(value))];
    		double originalWeight = Double.parseDouble(weightField.getText().toString());
    		if (addedPlateDPs.size() == 6) {
    			// find first plate to replace
    			Collections.sort(addedPlateDPs);
				Collections.reverse(addedPlateDPs);
    			for (int i=5; i>= 0; i--) {
    				float checkDPHeight = addedPlateDPs.get(i);
    				if (checkDPHeight != plateDPHeight) {
						float plate = addedPlateDPs.remove(i);
						double removedWeight = weightValues.get(getIndexOfDPHeight(plate)) * 2;
						originalWeight -= removedWeight;
    					break;
    				}
				}
    		}
    		
    		if (addedPlateDPs.size() == 6) { // if we can't find first plate to replace, exit
    			return;
    		}
    		
    		addedPlateDPs.add(plateDPHeight);
    		setPlates();
    		
    		// The tapped weight counts twice, once per side.
    		double addedWeight = Double.parseDouble(value) * 2;
    		weight = formatDouble(originalWeight + addedWeight);
            weightField.setText(weight);
		}
	};
    
	/**
	 * Rows hold four plates, or three when there are 5 to 6 plates or more than 8. For example, 7
	 * plates become rows of 4 and 3, and 6 become rows of 3 and 3. Each plate is a square whose
	 * side is its dp height, aligned to the row bottom and placed after the previous id.
	 */
	private void addSelectablePlates(){
	    
	    int platesPerRow = 4;
	    
		if(savedWeights.size() > 4 && (savedWeights.size() <= 6 || savedWeights.size() > 8))
		    platesPerRow = 3;
		
		RelativeLayout plateContainer = null;
		for(int i = 0; i < savedWeights.size(); i++){
			double weight = savedWeights.get(i);
			// Kilogram plates are converted to pounds so that plates of the same mass are drawn
			// the same size in either unit.
			if(unitSystem != UnitSystem.Imperial)
				weight = GeneralUtils.kgToLbs(weight);
			double totalHeight = weight * 0.95 + 28;

			int currentPlate = i % platesPerRow;
			// A new row starts every platesPerRow plates, and its height is taken from the first
			// plate in that row.
			if(currentPlate == 0){
				plateContainer = new RelativeLayout(activity);
				LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
						GeneralUtils.dipsToPixels((float) totalHeight));
				parentParams.topMargin = GeneralUtils.dipsToPixels(20);
				plateContainer.setLayoutParams(parentParams);
				((ViewGroup)view).addView(plateContainer);
			}
			
			HexagonalBarbellPlate plate = new HexagonalBarbellPlate(activity, savedColors.get(i));
			plate.setId(SELECTABLE_PLATE_ID_BASE + i);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					GeneralUtils.dipsToPixels((float) totalHeight),
					GeneralUtils.dipsToPixels((float) totalHeight));
			params.leftMargin = GeneralUtils.dipsToPixels(4);
			params.rightMargin = GeneralUtils.dipsToPixels(4);
			
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			if(currentPlate != 0)
				params.addRule(RelativeLayout.END_OF, plate.getId() - 1);
			
			plate.setLayoutParams(params);
			plate.setGravity(Gravity.CENTER);
            plate.setTextColor(Color.BLACK);
			plate.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
            // Text grows with the plate weight in its own unit; for example, 45 gives 19.9 dp.
            plate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (10 + savedWeights.get(i) * 0.22));
			plate.setOnClickListener(onPlateClick);

			plateContainer.addView(plate);
		}
		
		view.requestLayout();
	}
	
	/**
	 * Reads the plate list as JSON under a key for each unit and falls back to defaults when it is
	 * empty. The list is then written back, so the defaults persist. Gson parses JSON numbers in
	 * the raw ArrayList as Double.
	 */
	private void getSavedWeights(){
		double[] defaultImperialWeights = {45, 25, 10, 5, 2.5, 1.25};
		double[] defaultMetricWeights = {25, 20, 15, 10, 5, 2.5, 1.25};
		String savedWeightsString = unitSystem == UnitSystem.Imperial ? PreferencesUtils.getPrivatePreferences().getString("barbell_plates_lbs", "") : 
			PreferencesUtils.getPrivatePreferences().getString("barbell_plates_kg", "");
		if(!TextUtils.isEmpty(savedWeightsString)){
			savedWeights = (ArrayList<Double>) new Gson().fromJson(savedWeightsString, ArrayList.class);
		}
		else{
			savedWeights = new ArrayList<Double>();
			for (double defaultVal : unitSystem == UnitSystem.Imperial ? defaultImperialWeights : defaultMetricWeights) {
				savedWeights.add(defaultVal);
			}
		}
		if(unitSystem == UnitSystem.Imperial)
			PreferencesUtils.getPrivatePreferences().edit().putString("barbell_plates_lbs", new Gson().toJson(savedWeights)).commit();
		else
			PreferencesUtils.getPrivatePreferences().edit().putString("barbell_plates_kg", new Gson().toJson(savedWeights)).commit();

		// Uses the same height formula as addSelectablePlates, so a height maps back to the plate
		// that produced it.
		dpHeights = new float[savedWeights.size()];
		for(int i = 0; i < dpHeights.length; i++){
			if(unitSystem == UnitSystem.Imperial)
				dpHeights[i] = (float) (savedWeights.get(i) * 0.95 + 28);
			else{
				double weight = GeneralUtils.kgToLbs(savedWeights.get(i));
				dpHeights[i] = (float) (weight * 0.95 + 28);
			}
		}
	}
	
	/**
	 * Must run after getSavedWeights, because the default list has one color per saved weight. The
	 * six defaults repeat, so a seventh plate gets red again.
	 */
	private void getSavedColors(){
		int[] defaultColors;
		String savedColorsString;
		if(unitSystem == UnitSystem.Imperial){
			savedColorsString = PreferencesUtils.getPrivatePreferences().getString("barbell_plate_colors_lbs", "");
		} else
			savedColorsString = PreferencesUtils.getPrivatePreferences().getString("barbell_plate_colors_kg", "");
		if(!TextUtils.isEmpty(savedColorsString)){
			Type type = new TypeToken<ArrayList<Integer>>(){}.getType();  
			savedColors = new Gson().fromJson(savedColorsString, type);
		} else{
			savedColors = new ArrayList<Integer>();
			defaultColors = new int[6];
			Resources res = activity.getResources();
			defaultColors[0] = res.getColor(R.color.plate_red);
			defaultColors[1] = res.getColor(R.color.plate_blue);
			defaultColors[2] = res.getColor(R.color.plate_yellow);
			defaultColors[3] = res.getColor(R.color.plate_green);
			defaultColors[4] = res.getColor(R.color.plate_amber);
			defaultColors[5] = res.getColor(R.color.plate_deep_purple);
			
			for(int i = 0; i < savedWeights.size(); i++)
				savedColors.add(defaultColors[i % defaultColors.length]);
		}
		
		if(unitSystem == UnitSystem.Imperial)
			PreferencesUtils.getPrivatePreferences().edit().putString("barbell_plate_colors_lbs", new Gson().toJson(savedColors)).commit();
		else
			PreferencesUtils.getPrivatePreferences().edit().putString("barbell_plate_colors_kg", new Gson().toJson(savedColors)).commit();
	}

    /**
     * Copies savedWeights into its own list.
     */
    private void getWeightValues(){
        weightValues = new ArrayList<>();
        for (Double val : savedWeights) {
            weightValues.add(val);
        }

	}
    
	/**
	 * Dismisses any dialog tagged "barbell" and opens a new one, which reloads plates and colors
	 * from preferences using the static weight. The Parcelable methods write nothing.
	 */
	private BarbellSettingsListener listener = new BarbellSettingsListener() {
        @Override
        public void onSettingsDismissed(){
			DialogFragment openDialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("barbell");
			if (openDialog != null) openDialog.dismiss();
			BarbellDialogFragment.newInstance(weight, unitSystem, barbellWeight).show(activity.getFragmentManager(), "barbell");
			};
			
		@Override
        public int describeContents() {
	        return 0;
        }

		@Override
        public void writeToParcel(Parcel dest, int flags) {	
        }
	};

}
