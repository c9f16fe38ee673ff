/*
 * Builds a NotificationChannel for a given ID, with a readable name and low importance for the
 * timer and music channel IDs.
 */
package rentarel.gymbuddy;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public class NotificationChannelHelper {

    public static final String MUSIC_NC = "000010";
    public static final String TIMER_COUNTDOWN_NC = "00001";

    /**
     * Any other ID still gets a channel, named "Notification" with minimum importance. A null ID
     * throws NullPointerException at the String switch.
     */
    public static NotificationChannel getNotificationChannel(String channelID) {
        int importance = NotificationManager.IMPORTANCE_MIN;
        String channelName = "Notification";
        switch (channelID) {
            case TIMER_COUNTDOWN_NC:
                channelName = "Timer Notification";
                importance = NotificationManager.IMPORTANCE_LOW;
                break;
            case MUSIC_NC:
                channelName = "Music Notification";
                importance = NotificationManager.IMPORTANCE_LOW;
                break;
        }
        return new NotificationChannel(channelID, channelName, importance);
    }
}
