/*
 * A bound service that fetches Spotify playlists through SpotifyHelper as soon as it is created.
 * Through two listener callbacks, it then requests each playlist's images and saves the resulting
 * list in preferences. returnedPlaylists forwards the playlists to getPlaylistImages, and
 * downloadedPlaylistImages saves them.
 */
package rentarel.gymbuddy.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;

import rentarel.gymbuddy.interfaces.SpotifyWebApiResponseListener;
import rentarel.gymbuddy.objects.SpotifyHelper;
import rentarel.gymbuddy.objects.SpotifyPlaylist;
import rentarel.gymbuddy.utilities.PreferencesUtils;

public class SpotifyApiService extends Service implements SpotifyWebApiResponseListener
{
    /**
     * Bound clients get this instance through getService.
     */
    private IBinder spotifyBinder = new SpotifyApiService.SpotifyBinder();

    public class SpotifyBinder extends Binder
    {
        public SpotifyApiService getService()
        {
            return SpotifyApiService.this;
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        SpotifyHelper spotifyHelper = new SpotifyHelper();
        spotifyHelper.getPlaylists(this);
    }

    public void returnedPlaylists(List<SpotifyPlaylist> playlists)
    {
        // Each callback makes its own SpotifyHelper, so no helper state carries from one step to
        // the next.
        SpotifyHelper spotifyHelper = new SpotifyHelper();
        spotifyHelper.getPlaylistImages(playlists, this);
    }

    public void downloadedPlaylistImages(List<SpotifyPlaylist> playlists)
    {
        // An empty list skips the save.
        if (playlists.size() > 0)
        {
            PreferencesUtils.saveSpotifyPlaylists(playlists);
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return spotifyBinder;
    }
}
