// Stand-in for Spotify App Remote's CouldNotFindSpotifyApp (com.spotify.android.appremote.api),
// which no served registry holds: the failure when the Spotify app is not installed.
package com.spotify.android.appremote.api.error;

public class CouldNotFindSpotifyApp extends Exception {
}
