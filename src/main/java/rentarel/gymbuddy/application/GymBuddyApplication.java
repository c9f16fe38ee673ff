/*
 * Starts process-wide services when the app launches and keeps state shared by the rest of the
 * app. onCreate stores the application context in a static field, starts the Facebook and Firebase
 * SDKs and turns crash collection on. Other classes then read the context through getAppContext. A
 * Spotify remote is connected through setupSpotify, kept in a static field and read back through
 * getSpotifyAppRemote.
 */
package rentarel.gymbuddy.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.spotify.android.appremote.api.SpotifyAppRemote;

import rentarel.gymbuddy.interfaces.SpotifyRemoteConnectListener;
import rentarel.gymbuddy.objects.SpotifyHelper;

public class GymBuddyApplication extends Application {
    /**
     * Null until onCreate runs, so getAppContext cannot be relied on before the application is
     * created.
     */
    private static Context context;
    private Tracker mTracker;
    private static SpotifyAppRemote spotifyAppRemote = null;

    public void onCreate() {
        super.onCreate();
        GymBuddyApplication.context = getApplicationContext();

        // Initialize the Facebook SDK
        FacebookSdk.sdkInitialize(getApplicationContext());

        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(this);

        //Initialize the Firebase SDK
        FirebaseApp.initializeApp(getApplicationContext());
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    public static Context getAppContext() {
        return GymBuddyApplication.context;
    }


    /**
     * Built lazily on the first call. Synchronized so that two threads calling at once get the
     * same tracker instead of each creating one.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker("1");
        }
        return mTracker;
    }

    public static void setupSpotify(Activity activity){
        // A stored remote means Spotify is already connected, so no new connection is started.
        if(spotifyAppRemote != null){
            return;
        }
        SpotifyHelper spotifyHelper = new SpotifyHelper();
        spotifyHelper.activity = activity;
        spotifyHelper.getSpotifyAppRemote(new SpotifyRemoteConnectListener() {
            @Override
            public void connectedToRemote(SpotifyAppRemote spotifyAppRemote) {
                GymBuddyApplication.setSpotifyAppRemote(spotifyAppRemote);
                // Rebuilds the activity's options menu so that it can reflect the remote that is
                // now available.
                activity.invalidateOptionsMenu();
            }
        });
    }
    public static SpotifyAppRemote getSpotifyAppRemote() {
        return GymBuddyApplication.spotifyAppRemote;
    }

    public static void setSpotifyAppRemote(SpotifyAppRemote spotifyAppRemote) {
        GymBuddyApplication.spotifyAppRemote = spotifyAppRemote;
    }

}
