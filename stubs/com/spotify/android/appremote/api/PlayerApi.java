// Stand-in for Spotify App Remote's PlayerApi (com.spotify.android.appremote.api), which no served
// registry holds. There is no Spotify app here: play only remembers what it was asked to play.
package com.spotify.android.appremote.api;

public class PlayerApi {

    String playing;

    public void play(String uri) {
        playing = uri;
    }
}
