/*
 * Callback receiving the chosen weight increment as a boxed Double.
 */
package rentarel.gymbuddy.interfaces;

public interface WeightIncrementDialogListener {
    void onIncrementSelected(Double increment);
}
