/*
 * Parcelable callback receiving a body fat calculation result as text.
 */
package rentarel.gymbuddy.interfaces;

import android.os.Parcelable;

public interface BodyFatCalculatorListener extends Parcelable
{
    void onCalculated(String result);
}
