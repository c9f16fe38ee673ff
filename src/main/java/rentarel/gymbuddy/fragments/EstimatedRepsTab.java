/*
 * Estimates a one-rep max from the current user's heaviest set on their last training day for the
 * exercise named in the launching intent. It then lists estimated maxima for 1 to 12 reps as fixed
 * fractions of it. initVariables must run before initViews, because the list is built from oneRM.
 */
package rentarel.gymbuddy.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.adapters.EstimatedRepsAdapter;
import rentarel.gymbuddy.enums.UnitSystem;
import rentarel.gymbuddy.objects.Date;
import rentarel.gymbuddy.utilities.GeneralUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;
import rentarel.gymbuddy.utilities.SetsDBUtils;

public class EstimatedRepsTab extends Fragment {

	View view;
	UnitSystem unitSystem;
	String  user;
	double oneRM;
	double weight;
	int reps;
	Cursor cursor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.tab_estimated_reps, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initVariables();
		initViews();
	}

	private void initVariables(){
		user = PreferencesUtils.getCurrentUser();
		unitSystem = PreferencesUtils.getUnitSystem();
		String exercise = getActivity().getIntent().getStringExtra("exercise");
		String date = null;
		cursor = SetsDBUtils.getExerciseMaxWeightForLastDay(user, exercise);
		if (cursor.moveToFirst()){
			date = cursor.getString(cursor.getColumnIndex("date"));
			// The weight column is read as a string and parsed to a double.
			weight = Double.valueOf(cursor.getString(cursor.getColumnIndex("weight")));
			reps = cursor.getInt(cursor.getColumnIndex("reps"));
		} else{
			// With no saved set, weight and reps are 0, so oneRM is 0 and every row shows 0.00;
			// the caption keeps its layout default.
			weight = 0;
			reps = 0;
		}
		cursor.close();

		// Saved weights are treated as pounds and converted only for the metric system.
		if (unitSystem == UnitSystem.Metric){
			weight = GeneralUtils.lbsToKg(weight);
		}

		if (date!=null){
			TextView estimated_reps_text = (TextView) view.findViewById(R.id.estimated_reps_text);
			DecimalFormat dec = new DecimalFormat("#.##");
			String w = dec.format(weight);
			estimated_reps_text.setText(getString(R.string.calc_from,  Date.savedToDisplay(date), w, reps) + " " + getString(R.string.reps));
		}
		oneRM = calcOneRepMax(reps,weight);
	}

	private void initViews(){
		// Fraction of the one-rep max for i+1 reps; the loop below reads all 12 entries.
		double[] rmPercentageArray = new double[]{1,0.95,0.9,0.88,0.86,0.83,0.8,0.78,0.76,0.75,0.72,0.7};
		ListView list = (ListView) view.findViewById(R.id.list);
		ArrayList<Map<String,String>> arrayList = new ArrayList<Map<String,String>>();

		for(int i = 0; i < 12; i++){
			Map<String,String> map = new HashMap<String,String>();
			map.put( "number", (i+1) + "RM");
			// Example: 100 at 10 reps gives oneRM 133.33, and the 5RM row (index 4, 0.86) shows
			// 114.67; the format uses the default locale's decimal separator.
			map.put( "value", String.format("%.2f", oneRM*rmPercentageArray[i]));
			arrayList.add(map);
		}

		list.setAdapter(new EstimatedRepsAdapter(getActivity() , 0, arrayList));
	}

	/**
	 * Computes weight × (1 + reps/30); reps is a double parameter, so the int argument is widened
	 * and the division is not truncated (10/30 = 0.333, not 0).
	 */
	private double calcOneRepMax(double reps, double weight){
		return weight*(1+(reps/30));
	}


}
