/*
 * Robolectric tests of the music player on the add-sets screen and the ServiceMusic service behind
 * it. Before each test, phone fills an in-memory SQLite database with two playlists: Gym (id 7)
 * holds Lift, Push and Run, and Calm (id 3) holds Rest. It serves these through PhoneMediaStore
 * under the media authority and gives each song a 180-second entry in ShadowMediaPlayer. It then
 * starts the service and routes binds to it. openPlaylist opens the music screen, grants storage
 * access and selects a playlist; pick taps a song and runs the main looper. The tests press
 * buttons or call service callbacks, then check the shown title, the play state, the volume and
 * what was released. The service is destroyed after each test.
 */
package rentarel.gymbuddy.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.activities.AddSetsActivity;
import rentarel.gymbuddy.services.ServiceMusic;
import rentarel.gymbuddy.utilities.ExercisesDBUtils;
import rentarel.gymbuddy.utilities.UsersUtils;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    /**
     * Created in phone; a test that restarts the service replaces it, and stopService destroys
     * whichever instance is current.
     */
    private ServiceMusic service;

    /**
     * The phone's part: its media store holds two playlists, and the system runs ServiceMusic when
     * the app binds it.
     */
    @Before
    public void phone() {
        Application app = RuntimeEnvironment.getApplication();
        // Passing null as the path creates an in-memory database that is discarded when the test
        // ends.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE members (playlist_id INTEGER, audio_id INTEGER, title TEXT, artist TEXT)");
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, album_id INTEGER, title TEXT, artist TEXT)");
        row(db, "playlists", "_id", 3, "name", "Calm");
        row(db, "playlists", "_id", 7, "name", "Gym");
        String[][] songs = {{"11", "Lift", "Ann Band"}, {"12", "Push", "Bo"}, {"13", "Run", "Cy"}, {"21", "Rest", "Di"}};
        for (String[] song : songs) {
            // Ids starting with "1" go to playlist 7 (Gym), and 21 goes to 3 (Calm). Every song
            // also gets a media row with the same id.
            row(db, "members", "playlist_id", song[0].startsWith("1") ? 7 : 3, "audio_id", Integer.parseInt(song[0]), "title", song[1], "artist", song[2]);
            row(db, "media", "_id", Integer.parseInt(song[0]), "album_id", 1, "title", song[1], "artist", song[2]);
            // Duration 180000 ms and no preparation delay. The entry is keyed on the song's media
            // URI, so the player accepts that data source.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song[0])),
                    new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        // The provider is created by Robolectric, so the database reaches it through this static
        // field; it must be set before the provider is registered.
        PhoneMediaStore.db = db;
        Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);

        service = Robolectric.setupService(ServiceMusic.class);
        // Binding to ServiceMusic returns this instance's binder, so the activity talks to the
        // same service the tests inspect.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceMusic.class), service.onBind(null));
    }

    @After
    public void stopService() {
        // Releases the current service instance, so the next test starts with a fresh one.
        service.onDestroy();
    }

    @Test
    public void songsFromAPlaylistPlaySkipPauseShuffleSeekAndFollowTheNotification() throws InterruptedException {
        AddSetsActivity activity = openPlaylist(1);
        ListView songs = activity.findViewById(R.id.music_songs_list);
        // Gym is selected, and it has three songs.
        assertEquals(3, songs.getAdapter().getCount());
        pick(activity, 0);
        assertTrue(service.isPlaying());
        assertEquals("Lift", text(activity, R.id.song_title));

        activity.findViewById(R.id.music_skip_next).performClick();
        assertEquals("Push", text(activity, R.id.song_title));
        activity.findViewById(R.id.music_skip_previous).performClick();
        // Push → Lift → Run: going back from the first song wraps to the last.
        activity.findViewById(R.id.music_skip_previous).performClick();
        assertEquals("Run", text(activity, R.id.song_title));
        activity.findViewById(R.id.music_play_pause).performClick();
        assertFalse(service.isPlaying());
        activity.findViewById(R.id.music_play_pause).performClick();
        assertTrue(service.isPlaying());

        SeekBar seek = activity.findViewById(R.id.music_seekbar);
        seek.setProgress(50);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        shadowOf(Looper.getMainLooper()).idle();
        // Progress 50 gives 90000 ms, half of the 180000 ms song.
        assertEquals(90000, service.getPosition());

        // The notification's next button drives the service, whose broadcast updates the player.
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
        Context shade = RuntimeEnvironment.getApplication();
        // The expanded layout is built into real views so that its buttons can be clicked.
        View controls = notification.bigContentView.apply(shade, new FrameLayout(shade));
        assertEquals("Run", ((TextView) controls.findViewById(R.id.controller_song_title)).getText().toString());
        controls.findViewById(R.id.notification_next_button).performClick();
        Intent next = null;
        // Keeps only the last service intent started, which is the one the notification's next
        // button sent.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            next = started;
        assertEquals(ServiceMusic.class.getName(), next.getComponent().getClassName());
        // Apps targeting Android 12+ must say whether a PendingIntent is mutable, or creating it throws.
        assertNotNull(PendingIntent.getService(shade, 0, next, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));
        // Robolectric does not deliver started intents, so the intent is passed to the service by
        // hand.
        service.onStartCommand(next, 0, 1);
        // The title update arrives by broadcast, so this polls for about a second at most: next
        // from Run wraps to Lift.
        for (int i = 0; i < 100 && !"Lift".equals(text(activity, R.id.song_title)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Lift", text(activity, R.id.song_title));

        activity.findViewById(R.id.shuffle).performClick();
        assertTrue(service.shuffle);
    }

    @Test
    public void shuffleThenPreviousInAOneSongPlaylistKeepsItsSong() {
        // Calm has only one song, Rest.
        AddSetsActivity activity = openPlaylist(0);
        pick(activity, 0);
        activity.findViewById(R.id.shuffle).performClick();
        activity.findViewById(R.id.music_skip_previous).performClick();
        // With one song, shuffle and previous have no other song to move to, so Rest stays.
        assertEquals("Rest", text(activity, R.id.song_title));
    }

    @Test
    public void eachChosenSongReleasesTheLastPlayerAndAMissingFileIsNotPlayed() {
        // Push's file is gone from the phone.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "12")), new IOException("gone"));
        AddSetsActivity activity = openPlaylist(1);
        pick(activity, 0);
        MediaPlayer first = service.getMusicPlayer();
        // Not idled: without a file Robolectric's player has no duration for the seek bar to read.
        ListView songs = activity.findViewById(R.id.music_songs_list);
        songs.performItemClick(songs.getAdapter().getView(1, null, songs), 1, 0);
        // Choosing a second song released the first song's player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // Push failed to load, so nothing plays; choosing Run afterwards plays again.
        assertFalse(service.isPlaying());
        pick(activity, 2);
        assertTrue(service.isPlaying());
    }

    @Test
    public void volumeComesBackWhenFocusReturnsAfterADuck() {
        pick(openPlaylist(1), 0);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // A duck lowers the volume to 0.1, and regaining focus brings it back to 1.
        assertEquals(0.1f, shadowOf(service.getMusicPlayer()).getLeftVolume(), 0.001);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, shadowOf(service.getMusicPlayer()).getLeftVolume(), 0.001);
    }

    /** Another app holds the audio focus when the service starts; a chosen song still plays and the service stops cleanly. */
    @Test
    public void serviceRefusedAudioFocusPlaysAChosenSongAndStops() {
        Application app = RuntimeEnvironment.getApplication();
        // The first service is destroyed and a new one is built after the failure is set, so the
        // new service meets a refused focus request.
        service.onDestroy();
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        service = Robolectric.setupService(ServiceMusic.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceMusic.class), service.onBind(null));
        pick(openPlaylist(1), 0);
        assertTrue(service.isPlaying());
    }

    /** The music screen of a time exercise, after the user allows storage and picks a playlist (0 Calm, 1 Gym). */
    private static AddSetsActivity openPlaylist(int playlist) {
        UsersUtils.addUser("Ann");
        // The exercise is of type "time"; its screen offers the music menu item.
        ExercisesDBUtils.addNewExercise("My Skip", "Other", "time");
        AddSetsActivity activity = Robolectric.buildActivity(AddSetsActivity.class,
                new Intent().putExtra("exercise", "My Skip")).setup().get();
        shadowOf(activity).clickMenuItem(R.id.add_sets_music);
        shadowOf(Looper.getMainLooper()).idle();

        // The storage permission is asked first; the user allows it.
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        // Opening music first asks for permission to read external storage.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, ask.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        Spinner playlists = activity.findViewById(R.id.music_spinner);
        // Both playlists from PhoneMediaStore are listed.
        assertEquals(2, playlists.getAdapter().getCount());
        playlists.setSelection(playlist);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void pick(AddSetsActivity activity, int song) {
        ListView songs = activity.findViewById(R.id.music_songs_list);
        // Clicks the given row and runs posted work, so the title and play state are updated
        // before the caller checks them.
        songs.performItemClick(songs.getAdapter().getView(song, null, songs), song, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playerClosedBeforeTheServiceConnectsReleasesItsBindingAndReceiver() {
        UsersUtils.addUser("Ann");
        ExercisesDBUtils.addNewExercise("My Skip", "Other", "time");
        ActivityController<AddSetsActivity> controller = Robolectric.buildActivity(AddSetsActivity.class,
                new Intent().putExtra("exercise", "My Skip")).setup();
        AddSetsActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.add_sets_music);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The screen closes before the service has connected.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The one binding is released, and no receiver for UPDATE_CONTROLLER is left registered.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(ServiceMusic.UPDATE_CONTROLLER)));
    }

    /**
     * Arguments alternate column name and value, and each value is stored as its String.valueOf.
     */
    private static void row(SQLiteDatabase db, String table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2)
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        db.insert(table, null, values);
    }

    private static String text(AddSetsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The phone's media store (authority "media"): audio playlists, their members and the songs. */
    public static class PhoneMediaStore extends ContentProvider {
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // external/audio/playlists, external/audio/playlists/<id>/members, external/audio/media
            List<String> path = uri.getPathSegments();
            // Five segments means external/audio/playlists/<id>/members; segment 3 is the playlist
            // id, and the caller's selection is replaced by a match on it.
            if (path.size() == 5)
                return db.query("members", projection, "playlist_id = ?", new String[]{path.get(3)}, null, null, sortOrder);
            // Otherwise segment 2 names the table, playlists or media, and the caller's selection
            // and arguments are applied as given.
            return db.query(path.get(2), projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
