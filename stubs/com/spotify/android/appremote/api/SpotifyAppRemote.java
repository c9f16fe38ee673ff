// Stand-in for Spotify App Remote's SpotifyAppRemote (com.spotify.android.appremote.api), which no
// served registry holds. It stands in for the Spotify app too: connect answers on the main thread
// after the caller returns, with NotLoggedInException while no one is logged in to the Spotify app,
// else with a remote that stays connected.
package com.spotify.android.appremote.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.spotify.android.appremote.api.error.NotLoggedInException;

public class SpotifyAppRemote {

    // The Spotify app's own login: no one is logged in on a new phone; the host logs the user in.
    private static boolean userLoggedIn;

    private final ConnectionParams params;
    private boolean connected = true;
    private final PlayerApi playerApi = new PlayerApi();

    private SpotifyAppRemote(ConnectionParams params) {
        this.params = params;
    }

    public static void connect(Context context, final ConnectionParams params,
                               final Connector.ConnectionListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (userLoggedIn)
                    listener.onConnected(new SpotifyAppRemote(params));
                else
                    listener.onFailure(new NotLoggedInException());
            }
        });
    }

    public static void setUserLoggedIn(boolean loggedIn) {
        userLoggedIn = loggedIn;
    }

    public boolean isConnected() {
        return connected;
    }

    public PlayerApi getPlayerApi() {
        return playerApi;
    }
}
