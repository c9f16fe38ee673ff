/*
 * Shows a list of songs, with the title and artist in each row. Recycled row views are reused, and
 * each returned row is tagged with its position.
 */
package rentarel.gymbuddy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.objects.Song;

public class SongAdapter extends ArrayAdapter<Song> {

    private ArrayList<Song> songList;
    private Context context;

    public SongAdapter(Context context, ArrayList<Song> songList) {
        super(context, 0, songList);
        this.songList = songList;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Song song = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // A new row is inflated only when there is no recycled view, and it is not attached to
            // the parent yet.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_music, parent, false);
        }

        ViewHolder viewHolder = new ViewHolder(convertView);
        viewHolder.title.setText(song.title);
        viewHolder.artist.setText(song.artist);

        // The tag is the position, so a click handler elsewhere can read which song the row shows.
        convertView.setTag(position);

        // Return the completed view to render on screen
        return convertView;
    }

    @Override
    public int getCount() {
        // The count comes from the same list object given to the superclass, so the adapter counts
        // whatever that list holds when it is asked.
        return songList.size();
    }

    public class ViewHolder {
        public TextView title;
        public TextView artist;

        public ViewHolder(View view) {
            title = view.findViewById(R.id.list_item_music_song_title);
            artist = view.findViewById(R.id.list_item_music_song_artist);
        }
    }

}
