/*
 * Stores barbell plate weights and their colors as JSON lists in private preferences. Imperial
 * uses the lbs keys, and every other unit system uses the kg keys. The getters parse with Gson
 * using a TypeToken, and the savers serialize with Gson and commit synchronously.
 */
package rentarel.gymbuddy.utilities;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import rentarel.gymbuddy.enums.UnitSystem;

public class BarbellUtilites {
	
	/**
	 * A key that was never saved yields the empty default, for which Gson returns null, so callers
	 * receive null rather than an empty list.
	 */
	public static ArrayList<Double> getWeights(UnitSystem unit) {

		Gson gson = new Gson();
		// The TypeToken keeps the generic element type, so JSON numbers come back as Double values
		// in an ArrayList.
		Type listOfWeightObject = new TypeToken<ArrayList<Double>>(){}.getType();
	
		String weightsJSON;
		
		// get the weights from the preferences
		if(unit == UnitSystem.Imperial)
			weightsJSON = PreferencesUtils.getPrivatePreferences().getString("barbell_plates_lbs", "");
		else
			weightsJSON = PreferencesUtils.getPrivatePreferences().getString("barbell_plates_kg", "");

		return gson.fromJson(weightsJSON , listOfWeightObject);
	}

	/**
	 * Mirrors getWeights, but the color lists use their own keys and Integer elements.
	 */
	public static ArrayList<Integer> getColors(UnitSystem unit) {
		
		Gson gson = new Gson();
		Type listOfColorsObject = new TypeToken<ArrayList<Integer>>(){}.getType();
	
		String colorsJSON;
		
		// get the colors from the preferences
		if(unit == UnitSystem.Imperial)
			colorsJSON = PreferencesUtils.getPrivatePreferences().getString("barbell_plate_colors_lbs", "");
		else
			colorsJSON = PreferencesUtils.getPrivatePreferences().getString("barbell_plate_colors_kg", "");

		return gson.fromJson(colorsJSON , listOfColorsObject);
	}

	/**
	 * commit writes on the calling thread before returning, so a following getWeights sees the new
	 * list.
	 */
	public static void saveWeights(UnitSystem unit, ArrayList<Double> weights) {
		
		if(unit == UnitSystem.Imperial)
			PreferencesUtils.getPrivatePreferences().edit()
					.putString("barbell_plates_lbs", new Gson().toJson(weights)).commit();
		else
			PreferencesUtils.getPrivatePreferences().edit()
					.putString("barbell_plates_kg", new Gson().toJson(weights)).commit();
	}

	public static void saveColors(UnitSystem unit, ArrayList<Integer> colors) {
		
		if(unit == UnitSystem.Imperial)
			PreferencesUtils.getPrivatePreferences().edit()
					.putString("barbell_plate_colors_lbs", new Gson().toJson(colors)).commit();
		else
			PreferencesUtils.getPrivatePreferences().edit()
					.putString("barbell_plate_colors_kg", new Gson().toJson(colors)).commit();
	}
	
}
