/*
 * Single callback for opening warmup settings.
 */
package rentarel.gymbuddy.interfaces;

public interface WarmupsListener {
    void onSettings();
}
