package rentarel.gymbuddy.objects;

/**
 * A Spotify playlist of the user: its id, name and cover image url ("" when it has none). Stored
 * in preferences as Gson JSON, so the field names are the stored keys.
 */
public class SpotifyPlaylist {
    public String id;
    public String name;
    public String url;

    public SpotifyPlaylist(String id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }
}
