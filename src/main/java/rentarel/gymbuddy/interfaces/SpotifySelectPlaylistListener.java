/*
 * Callback receiving the URI of the playlist the user chose.
 */
package rentarel.gymbuddy.interfaces;

public interface SpotifySelectPlaylistListener
{
    void didSelectPlaylist(String uri);
}
