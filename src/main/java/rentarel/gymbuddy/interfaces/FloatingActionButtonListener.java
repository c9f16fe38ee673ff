/*
 * Single callback fired when the floating action button is pressed.
 */
package rentarel.gymbuddy.interfaces;

public interface FloatingActionButtonListener {
    void onFloatingActionButtonPressed();
}
