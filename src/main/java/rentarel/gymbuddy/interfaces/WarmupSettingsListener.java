/*
 * Parcelable callback fired when warmup settings are dismissed.
 */
package rentarel.gymbuddy.interfaces;

import android.os.Parcelable;

public interface WarmupSettingsListener extends Parcelable
{
    void onSettingsDismissed();
}
