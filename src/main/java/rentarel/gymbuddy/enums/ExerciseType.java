/*
 * Pairs each exercise type with a short stored key and a label for display; getValue returns the
 * key and getDisplayedValue returns the label.
 */
package rentarel.gymbuddy.enums;

public enum ExerciseType {
    WeightAndReps ("weight&reps", "Weight & Reps"),
    DistanceAndTime ("distance&time", "Distance & Time"),
    Barbell ("barbell", "Barbell"),
    Reps ("reps", "Reps"),
    Time ("time", "Time");

    private final String value;
    private final String displayedValue;

    ExerciseType(String value, String displayedValue)
    {
        this.value = value;
        this.displayedValue = displayedValue;
    }

    public String getValue() {
        return value;
    }

    public String getDisplayedValue() {
        return displayedValue;
    }
}
