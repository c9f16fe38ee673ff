/*
 * Two callbacks, one for opening settings and one for removing a plate.
 */
package rentarel.gymbuddy.interfaces;

public interface BarbellListener {
    void onSettings();
    void onRemovePlate();
}
