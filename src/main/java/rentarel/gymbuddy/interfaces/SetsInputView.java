/*
 * View contract for setting and reading reps and weight input text, plus the weight header text
 * and increment.
 */
package rentarel.gymbuddy.interfaces;

public interface SetsInputView {
    void setRepsInput(String reps);
    void setWeightInput(String weight);
    void setWeightHeaderText(String weightText);
    void setIncrement(double increment);
    String getWeightInputText();
    String getRepsInputText();
}
