/*
 * Shows Spotify playlists in a RecyclerView. Each row has the playlist name and a cover image read
 * from a file in the app's files directory whose name is the playlist id. Tapping the image passes
 * that id to the listener supplied at construction.
 */
package rentarel.gymbuddy.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.application.GymBuddyApplication;
import rentarel.gymbuddy.interfaces.SpotifySelectPlaylistListener;
import rentarel.gymbuddy.objects.SpotifyPlaylist;

public class SpotifyPlaylistsAdapter extends RecyclerView.Adapter<SpotifyPlaylistsAdapter.ViewHolder> {

    List<SpotifyPlaylist> items;
    /**
     * Holds only the most recently inflated row view.
     */
    View view;
    SpotifySelectPlaylistListener listener;

    // Constructor
    public SpotifyPlaylistsAdapter(List<SpotifyPlaylist> items, SpotifySelectPlaylistListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_spotify_playlist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Captured as final so the click handler set below reports this position's playlist. A
        // recycled holder gets a new handler on each bind.
        final SpotifyPlaylist playlist = items.get(position);

        holder.name.setText(playlist.name);

        File imgFile = new File(GymBuddyApplication.getAppContext().getFilesDir(), playlist.id);
        // Decoded on the calling thread during bind. Without a cached file the image is cleared.
        if (imgFile.exists()) {
            Bitmap imgBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            holder.image.setImageBitmap(imgBitmap);
        } else {
            // Clearing the image stops a recycled holder from still showing the previous
            // playlist's cover.
            holder.image.setImageDrawable(null);
        }

        // Only the image is clickable. The name text has no handler.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.didSelectPlaylist(playlist.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView image;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.spotify_playlist_name);
            image = view.findViewById(R.id.spotify_playlist_image);
        }
    }
}
