/*
 * Callback receiving a weight string when a barbell dialog closes.
 */
package rentarel.gymbuddy.interfaces;

public interface BarbellDismissListener {
    void onBarbellDialogDismissed(String weight);
}
