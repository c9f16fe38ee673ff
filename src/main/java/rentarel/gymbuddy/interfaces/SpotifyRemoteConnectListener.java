/*
 * Callback handing over the SpotifyAppRemote once a connection is established.
 */
package rentarel.gymbuddy.interfaces;

import com.spotify.android.appremote.api.SpotifyAppRemote;

public interface SpotifyRemoteConnectListener
{
    void connectedToRemote(SpotifyAppRemote spotifyAppRemote);
}
