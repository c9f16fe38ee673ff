/*
 * Waits for the saved Spotify playlists to appear in preferences by polling once a second on a
 * Timer thread, giving up after ten attempts. On success it switches to the UI thread and shows
 * them in a two-column grid. On giving up it hides the progress bar and shows a toast. Picking a
 * playlist ends the activity with RESULT_OK and the playlist id under "id".
 */
package rentarel.gymbuddy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.adapters.SpotifyPlaylistsAdapter;
import rentarel.gymbuddy.interfaces.SpotifySelectPlaylistListener;
import rentarel.gymbuddy.objects.SpotifyPlaylist;
import rentarel.gymbuddy.utilities.PreferencesUtils;

public class SpotifyPlaylistPicker extends BaseActivity {

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private TextView emptyText;
    /**
     * Written on the timer thread and read on the UI thread in setupPlaylists.
     */
    private List<SpotifyPlaylist> playlists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Get the progress bar
        progressBar = (ProgressBar) findViewById(R.id.spotify_playlists_progress);

        // Timer runs its task on a background thread, so every view change below goes through
        // runOnUiThread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            // Counts attempts for this task alone; with a zero delay and a 1000 ms period, the
            // tenth failure comes about nine seconds after start.
            private int retryCount = 0;

            @Override
            public void run() {

                retryCount += 1;

                playlists = PreferencesUtils.getSpotifyPlaylists();

                // A null list and an empty list both count as not loaded yet.
                if (playlists != null && playlists.size() > 0) {
                    timer.cancel();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setupPlaylists();
                        }
                    });
                } else if (retryCount == 10) {
                    //Only keep trying 10 times.  Give up if we can't get the playlists
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getApplication(), getString(R.string.error_podcasts_spotify), Toast.LENGTH_SHORT).show();
                        }
                    });
                    timer.cancel();
                }
            }
        }, 0, 1000);
    }

    private void setupPlaylists() {

        progressBar.setVisibility(View.GONE);

        if (playlists.size() > 0) {
            recyclerView = (RecyclerView) findViewById(R.id.spotify_playlist_rv);

            GridLayoutManager layoutManager = new GridLayoutManager(SpotifyPlaylistPicker.this, 2);
            recyclerView.setLayoutManager(layoutManager);
            SpotifyPlaylistsAdapter adapter = new SpotifyPlaylistsAdapter(playlists, new SpotifySelectPlaylistListener() {
                @Override
                public void didSelectPlaylist(String playlistId) {
                    // The chosen id goes back to the caller under the "id" key.
                    Intent data = new Intent();
                    data.putExtra("id", playlistId);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });

            recyclerView.setAdapter(adapter);
        } else {
            findViewById(R.id.spotify_no_playlists).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes a View so it can serve as a click handler; finishing without setResult leaves the
     * caller with RESULT_CANCELED.
     */
    public void backPressed(View view) {
        finish();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_spotify_playlist_picker;
    }
}
