package rentarel.gymbuddy.objects;

/**
 * A track of a device playlist: its MediaStore audio id, title and artist.
 */
public class Song {
    private long id;
    public String title;
    public String artist;

    public Song(long id, String title, String artist) {
        this.id = id;
        this.title = title;
        this.artist = artist;
    }

    public long getID() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }
}
