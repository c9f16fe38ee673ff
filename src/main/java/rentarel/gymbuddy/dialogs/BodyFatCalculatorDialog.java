/*
 * Collects body measurements, estimates body fat percentage and passes it to the listener given at
 * creation as text with one decimal place. Setup in init needs both the attached activity and the
 * inflated view, so onAttach and onCreateDialog each run it only when the other has already
 * happened. The Calculate button is rewired after the dialog shows, so bad input leaves the dialog
 * open with a toast, and it closes only after a result is delivered. The male/female toggle picks
 * the formula and whether the extra female measurements are visible.
 */
package rentarel.gymbuddy.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.enums.UnitSystem;
import rentarel.gymbuddy.interfaces.BodyFatCalculatorListener;
import rentarel.gymbuddy.utilities.DialogUtils;
import rentarel.gymbuddy.utilities.GeneralUtils;
import rentarel.gymbuddy.utilities.ThemeUtils;

/**
 * 
 * Dialog fragment for the body fat calculator
 *
 */
public class BodyFatCalculatorDialog extends DialogFragment implements View.OnClickListener{

	private View view;
	private Activity activity;
	private UnitSystem unitSystem;
	/**
	 * Selects the formula in calculate; it starts as male and only the toggle changes it.
	 */
	private String gender = "M";
	private EditText weight, waist, forearm, wrist, hip;
	private Button male, female;
	private LinearLayout femaleMeasurements;
	private BodyFatCalculatorListener listener;

	/**
	 * Returns a new instance of the dialog fragment
	 * 
	 * @param listener
	 * @param unitSystem
	 * @requires both params to not be null
	 * @return dialog fragment
	 */
	public static BodyFatCalculatorDialog newInstance(BodyFatCalculatorListener listener, UnitSystem unitSystem){
		BodyFatCalculatorDialog dialog = new BodyFatCalculatorDialog();
		Bundle args = new Bundle();
		args.putSerializable("unit", unitSystem);
		args.putParcelable("listener", listener);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// view is null until onCreateDialog runs; if it has already run, this is the later of the
		// two callbacks, so setup happens here.
		if (view != null) {
			init();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), DialogUtils.getDialogStyle());
		view = getActivity().getLayoutInflater().inflate(R.layout.dialog_bodyfat, null);
		builder.setView(view);
		builder.setPositiveButton(getString(R.string.calculate), null);
		builder.setNegativeButton(getString(R.string.cancel), null);
		// Likewise, setup runs here when onAttach has already stored the activity.
		if(activity != null){
			init();
		}
		final Dialog dialog = builder.create();
		// Replacing the positive button's click handler after the dialog shows stops a press from
		// closing it automatically; calculate dismisses it only on success.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface d) {  
				((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						calculate();
					}
				});
			}
		});
		return dialog;
	}

	/**
	 * Initializes the dialog fragment
	 */
	private void init(){
		unitSystem = (UnitSystem) getArguments().getSerializable("unit");
		listener = (BodyFatCalculatorListener) getArguments().getParcelable("listener");
		male=(Button) view.findViewById(R.id.male);
		male.setOnClickListener(this);
		female = (Button) view.findViewById(R.id.female);
		female.setOnClickListener(this);
		weight = (EditText) view.findViewById(R.id.bodyfat_weight);
		waist = (EditText) view.findViewById(R.id.bodyfat_waist);
		wrist = (EditText) view.findViewById(R.id.bodyfat_wrist);
		hip = (EditText) view.findViewById(R.id.bodyfat_hip);
		forearm = (EditText) view.findViewById(R.id.bodyfat_forearm);
		femaleMeasurements = (LinearLayout) view.findViewById(R.id.female_msmnts);
		setUnits();
	}

	/**
	 * Sets weight hints according to unit system
	 */
	private void setUnits(){
		TextInputLayout tilWeight = (TextInputLayout) view.findViewById(R.id.til_bodyfat_weight);
		TextInputLayout tilWaist = (TextInputLayout) view.findViewById(R.id.til_bodyfat_waist);
		TextInputLayout tilWrist = (TextInputLayout) view.findViewById(R.id.til_bodyfat_wrist);
		TextInputLayout tilHip = (TextInputLayout) view.findViewById(R.id.til_bodyfat_hip);
		TextInputLayout tilForearm = (TextInputLayout) view.findViewById(R.id.til_bodyfat_forearm);
		// Any unit system other than Metric gets imperial hints, which matches calculate
		// converting only Metric input.
		if(unitSystem.equals(UnitSystem.Metric)){
			tilWeight.setHint("Weight (kg)");
			tilWaist.setHint("Waist (cm)");
			tilWrist.setHint("Wrist (cm)");
			tilHip.setHint("Hip (cm)");
			tilForearm.setHint("Forearm (cm)");
		}
		else{
			tilWeight.setHint("Weight (lbs)");
			tilWaist.setHint("Waist (in)");
			tilWrist.setHint("Wrist (in)");
			tilHip.setHint("Hip (in)");
			tilForearm.setHint("Forearm (in)");
		}
	}

	/**
	 * Calculates the users body fat percentage and returns it through the listener
	 */
	private void calculate(){
		try{
			String sWeight = weight.getText().toString();
			String sWaist = waist.getText().toString();
			// Parse failures, empty fields and a zero weight all reach the catch below and show
			// the same toast, leaving the dialog open.
			double weight = Double.parseDouble(sWeight);
			double waist = Double.parseDouble(sWaist);
			// Both formulas divide by the weight, so a zero weight is refused the same way.
			if (weight == 0)
				throw new NumberFormatException();
			if(gender.equals("M")){
				if(unitSystem.equals(UnitSystem.Metric)){
					// The formula works in pounds and inches, so metric input is converted first.
					weight = GeneralUtils.kgToLbs(weight);
					waist = GeneralUtils.cmToIn(waist);
				}
				// Fat mass is weight minus estimated lean mass. Example: 180 lbs and a 34 in waist
				// give lean 1.082*180 + 94.42 - 4.15*34 = 148.08, fat 31.92, and 31.92*100/180 =
				// 17.7 percent.
				double fatMass = weight-((1.082*weight)+94.42-(4.15*waist));
				double bodyFatPercentage = (fatMass*100)/weight;

				// String.format uses the default locale, so the decimal separator follows the
				// device settings.
				listener.onCalculated(String.format("%.1f", bodyFatPercentage));
			}
			else{
				// The three extra measurements are parsed only in the female branch, so they may
				// stay blank for male.
				String sWrist = wrist.getText().toString();
				String sHip = hip.getText().toString();
				String sForearm = forearm.getText().toString();
				double wrist = Double.parseDouble(sWrist);
				double hip = Double.parseDouble(sHip);
				double forearm = Double.parseDouble(sForearm);
				if(unitSystem.equals(UnitSystem.Metric)){
					weight = GeneralUtils.kgToLbs(weight);
					waist = GeneralUtils.cmToIn(waist);
					wrist = GeneralUtils.cmToIn(wrist);
					hip = GeneralUtils.cmToIn(hip);
					forearm = GeneralUtils.cmToIn(forearm);
				}
				// Same fat-mass approach, with a female lean-mass estimate that also uses wrist,
				// hip and forearm.
				double fatMass = weight-((0.732*weight)+8.987+(wrist/3.14)-
						(0.157*waist)-(0.249*hip)+(0.434*forearm));
				double bodyFatPercentage = (fatMass*100)/weight;

				listener.onCalculated(String.format("%.1f", bodyFatPercentage));
			}
			// Reached only after the listener has been given a result.
			dismiss();
		}
		catch(Exception e){
			// Catches every exception from the block, not just parse failures.
			Toast.makeText(activity, getString(R.string.bodyfat_invalid), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Toggle male/female
	 */
	@Override
	public void onClick(View v) {
		
		// The highlight colour follows the dark mode setting.
		final int highlight = ThemeUtils.isDarkMode() ? R.color.light_blue : R.color.blue;
		
		switch (v.getId()) {
		case R.id.male:
			// The selected button gets white text on the highlight colour and the other gets the
			// reverse; the female-only fields are hidden for male and shown for female.
			gender = "M";
			male.setTextColor(getResources().getColor(R.color.white));
			female.setTextColor(getResources().getColor(highlight));
			male.setBackgroundColor(getResources().getColor(highlight));
			female.setBackgroundColor(getResources().getColor(R.color.white));
			femaleMeasurements.setVisibility(View.GONE);
			break;
		case R.id.female:
			gender = "F";
			female.setTextColor(getResources().getColor(R.color.white));
			male.setTextColor(getResources().getColor(highlight));
			female.setBackgroundColor(getResources().getColor(highlight));
			male.setBackgroundColor(getResources().getColor(R.color.white));
			femaleMeasurements.setVisibility(View.VISIBLE);
			break;
		}	
	}
}
