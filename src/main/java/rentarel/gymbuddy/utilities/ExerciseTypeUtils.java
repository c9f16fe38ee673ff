/*
 * Converts between three forms of an exercise type: the label shown to users, the stored value
 * string, and the ExerciseType enum. It also maps a stored value to the add-sets activity class
 * string that TimerService uses to build its notification intent. Every unrecognised label or
 * value falls back to WeightAndReps.
 */
package rentarel.gymbuddy.utilities;

import android.content.Context;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.enums.ExerciseType;

public class ExerciseTypeUtils {

	/**
	 * Goes from label to enum to stored value, so "Distance & Time" yields
	 * DistanceAndTime.getValue() and an unknown label yields the WeightAndReps value.
	 */
	public static String getValueForDisplayed(String displayed) {
		ExerciseType type = getExerciseTypeWithDisplayed(displayed);
		
		String value;
		
		switch(type) {
		case Barbell:
			value = ExerciseType.Barbell.getValue();
			break;
		case DistanceAndTime:
			value = ExerciseType.DistanceAndTime.getValue();
			break;
		case Reps:
			value = ExerciseType.Reps.getValue();
			break;
		case Time:
			value = ExerciseType.Time.getValue();
			break;
		case WeightAndReps:
			value = ExerciseType.WeightAndReps.getValue();
			break;
		default:
			value = ExerciseType.WeightAndReps.getValue();
			break;
		
		}
		
		return value;
		
	}

	/**
	 * Barbell and WeightAndReps both open the weights screen, and so does any unrecognised value
	 * through the fallback.
	 */
	public static String getAddSetsClassString(Context context, String type) {
		ExerciseType exerciseType = getExerciseTypeWithValue(type);
	
		switch(exerciseType) {
	
			case Barbell:
				return context.getString(R.string.activity_add_sets_weights);
			case DistanceAndTime:
				return context.getString(R.string.activity_add_sets_distance);
			case Reps:
				return context.getString(R.string.activity_add_sets_reps);
			case Time:
				return context.getString(R.string.activity_add_sets_time);
			case WeightAndReps:
				return context.getString(R.string.activity_add_sets_weights);
			default:
				return context.getString(R.string.activity_add_sets_weights);
		}
	}
	
	public static ExerciseType getExerciseTypeWithValue(String value) {
		
		ExerciseType type;
		
		// Matching is exact and case-sensitive; a null value makes the string switch throw a
		// NullPointerException.
		switch(value) {
		case "barbell":
			type = ExerciseType.Barbell;
			break;
		case "distance&time":
			type = ExerciseType.DistanceAndTime;
			break;
		case "reps":
			type = ExerciseType.Reps;
			break;
		case "time":
			type = ExerciseType.Time;
			break;
		case "weight&reps":
			type = ExerciseType.WeightAndReps;
			break;
		default:
			type = ExerciseType.WeightAndReps;
	}
		
		return type;
	}

	public static ExerciseType getExerciseTypeWithDisplayed(String displayed) {
		
		ExerciseType type;
		
		// Labels must match exactly, including spaces and the ampersand; a null label throws a
		// NullPointerException in the switch.
		switch(displayed) {
		case "Barbell":
			type = ExerciseType.Barbell;
			break;
		case "Distance & Time":
			type = ExerciseType.DistanceAndTime;
			break;
		case "Reps":
			type = ExerciseType.Reps;
			break;
		case "Time":
			type = ExerciseType.Time;
			break;
		case "Weight & Reps":
			type = ExerciseType.WeightAndReps;
			break;
		default:
			type = ExerciseType.WeightAndReps;
	}
		
		return type;
	}
}
