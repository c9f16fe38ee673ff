// Stand-in for Spotify App Remote's SpotifyAppRemote (com.spotify.android.appremote.api), which no
// served registry holds. It stands in for the Spotify app too: connect always succeeds, on the
// main thread after the caller returns, with a remote that stays connected.
package com.spotify.android.appremote.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpotifyAppRemote {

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
                listener.onConnected(new SpotifyAppRemote(params));
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public PlayerApi getPlayerApi() {
        return playerApi;
    }
}
