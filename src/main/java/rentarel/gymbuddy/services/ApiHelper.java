/*
 * Static pass-throughs to platform methods that exist only on newer API levels: a permission
 * check, notification channel creation, receiver registration with flags, and a typed foreground
 * start. Each one forwards its arguments unchanged and returns the platform's result.
 */
package rentarel.gymbuddy.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.FragmentActivity;

import rentarel.gymbuddy.activities.BackupActivity;

public final class ApiHelper
{
    public static int checkPermission(BackupActivity activity, String permission)
    {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
        return activity.checkSelfPermission(permission);
    }

    public static NotificationChannel newNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static Intent registerReceiver(FragmentActivity context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        // Returns the first matching sticky broadcast, or null if there is none.
        return context.registerReceiver(receiver, filter, flags);
    }

    public static void startForeground(TimerService context, int id, Notification notification, int foregroundServiceType) {
        context.startForeground(id, notification, foregroundServiceType);
    }
}
