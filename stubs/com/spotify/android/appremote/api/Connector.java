// Stand-in for Spotify App Remote's Connector (com.spotify.android.appremote.api), which no served
// registry holds: the listener told how SpotifyAppRemote.connect ended.
package com.spotify.android.appremote.api;

public interface Connector {

    interface ConnectionListener {
        void onConnected(SpotifyAppRemote spotifyAppRemote);

        void onFailure(Throwable throwable);
    }
}
