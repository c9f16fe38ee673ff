/*
 * Single callback for handling a back press.
 */
package rentarel.gymbuddy.interfaces;

public interface OnBackPressedListener {
    void onBackPressed();
}
