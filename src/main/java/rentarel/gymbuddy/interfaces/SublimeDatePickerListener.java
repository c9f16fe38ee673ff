/*
 * Callback receiving the picked date as a string.
 */
package rentarel.gymbuddy.interfaces;

public interface SublimeDatePickerListener
{
    void onDateSelected(String date);
}
