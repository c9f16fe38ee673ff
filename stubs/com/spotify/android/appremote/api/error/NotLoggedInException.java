// Stand-in for Spotify App Remote's NotLoggedInException (com.spotify.android.appremote.api),
// which no served registry holds: the failure when no one is logged in to Spotify.
package com.spotify.android.appremote.api.error;

public class NotLoggedInException extends Exception {
}
