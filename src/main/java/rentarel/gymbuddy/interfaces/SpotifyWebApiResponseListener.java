/*
 * Two callbacks, each given a SpotifyPlaylist list: one for returned playlists, one after images
 * download.
 */
package rentarel.gymbuddy.interfaces;

import java.util.List;

import rentarel.gymbuddy.objects.SpotifyPlaylist;

public interface SpotifyWebApiResponseListener
{
    void returnedPlaylists(List<SpotifyPlaylist> playlists);
    void downloadedPlaylistImages(List<SpotifyPlaylist> playlists);
}
