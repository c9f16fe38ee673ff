/*
 * Callback receiving the selected exercise as a single string.
 */
package rentarel.gymbuddy.interfaces;

public interface ExercisePickerInterface {

        void selectedExercise (String s);

}
