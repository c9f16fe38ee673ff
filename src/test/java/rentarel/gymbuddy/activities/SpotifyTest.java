/*
 * Robolectric tests of the Spotify path: enabling Spotify as music player, logging in through
 * Spotify's LoginActivity, the SpotifyApiService that fetches playlists and cover images from the
 * web API served by SpotifyWebApiStandIn, and the popup and picker that start playback. The value
 * start returns reaches the app through the spotify.webapi system property, and each test stops
 * the server in a finally block. Login state and the app's remote connection are static, so logOut
 * resets them and the property after every test. Background work is awaited by loops that sleep,
 * idle the main looper and check again.
 */
package rentarel.gymbuddy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.spotify.android.appremote.api.PlayerApi;
import com.spotify.android.appremote.api.SpotifyAppRemote;
import com.spotify.sdk.android.auth.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import javax.imageio.ImageIO;

import rentarel.gymbuddy.PlayStoreHost;
import rentarel.gymbuddy.R;
import rentarel.gymbuddy.application.GymBuddyApplication;
import rentarel.gymbuddy.fragments.SettingsXFragment;
import rentarel.gymbuddy.objects.SpotifyPlaylist;
import rentarel.gymbuddy.services.SpotifyApiService;
import rentarel.gymbuddy.utilities.ExercisesDBUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;
import rentarel.gymbuddy.utilities.UsersUtils;
import rentarel.gymbuddy.views.SpotifyPopup;
import spotifywebapi.SpotifyWebApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class SpotifyTest {

    @Before
    public void start() {
        PlayStoreHost.bindBilling();
        UsersUtils.addUser("Ann");
    }

    /** The Spotify app's login and the connected remote are kept in static state that outlives a test. */
    @After
    public void logOut() {
        SpotifyAppRemote.setUserLoggedIn(false);
        GymBuddyApplication.setSpotifyAppRemote(null);
        // The property is cleared too so a later test does not reach a server that has already
        // been stopped.
        System.clearProperty("spotify.webapi");
    }

    @Test
    public void loginStoresPlaylistsWithCoversAndThePopupPlaysTheChosenOne() throws Exception {
        // Three playlists, the third without a cover, so covers must be stored only where one
        // exists.
        SpotifyWebApiStandIn webApi = new SpotifyWebApiStandIn("token-ann")
                .addPlaylist("pl1", "Warm-up", png()).addPlaylist("pl2", "Heavy", png()).addPlaylist("pl3", "Quiet", null);
        // The property must be set before the service runs, since the app reads the web API
        // location from it.
        System.setProperty("spotify.webapi", webApi.start());
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity main = controller.get();
            SettingsXFragment settings = SettingsTest.openSettings(main);
            // Enabling Spotify and then picking entry 1 of the music player list selects Spotify
            // as player.
            settings.findPreference(PreferencesUtils.SETTING_SPOTIFY_ENABLED).performClick();
            settings.findPreference(PreferencesUtils.SETTING_MUSIC_PLAYER).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ListView players = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            players.performItemClick(players.getAdapter().getView(1, null, players), 1, 1);
            // Cycling through stop and restart makes the activity pick up the new settings, after
            // which the music item must be visible.
            controller.pause().stop().restart().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_music).isVisible());

            // No one is logged in to Spotify: the music item asks for the login.
            shadowOf(main).clickMenuItem(R.id.action_music);
            // logIn drives the login the music item opened and hands its result back, after which
            // the token is stored and the remote connected.
            logIn(main);
            assertEquals("token-ann", PreferencesUtils.getSpotifyAuthToken());
            assertTrue(GymBuddyApplication.getSpotifyAppRemote().isConnected());

            // The system runs the service the result started; it stores the playlists and their covers.
            Intent service = null;
            // Drains every started service and keeps the last one, which must be the playlist
            // service.
            for (Intent started; (started = shadowOf(main).getNextStartedService()) != null; )
                service = started;
            assertEquals(SpotifyApiService.class.getName(), service.getComponent().getClassName());
            // Creating the service starts the download; the loop polls up to 500 times until
            // playlists are stored.
            Robolectric.buildService(SpotifyApiService.class, service).create();
            List<SpotifyPlaylist> playlists = null;
            for (int i = 0; i < 500 && playlists == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                playlists = PreferencesUtils.getSpotifyPlaylists();
            }
            assertEquals(3, playlists.size());
            // Order is kept: the second added playlist is second in the stored list.
            assertEquals("Heavy", playlists.get(1).name);
            File files = RuntimeEnvironment.getApplication().getFilesDir();
            // Covers are saved as files named by playlist id; the playlist without a cover leaves
            // no file.
            assertTrue(new File(files, "pl1").length() > 0 && new File(files, "pl2").length() > 0);
            assertFalse(new File(files, "pl3").exists());

            // Connected now: the music item opens the popup, and the playlist chosen in the picker plays.
            shadowOf(main).clickMenuItem(R.id.action_music);
            shadowOf(Looper.getMainLooper()).idle();
            // The popup is found by its fragment tag.
            SpotifyPopup popup = (SpotifyPopup) main.getSupportFragmentManager().findFragmentByTag("spotify");
            popup.getDialog().findViewById(R.id.spotify_choose_playlist).performClick();
            // The choose button starts the picker activity, built here from that intent.
            Intent pick = shadowOf(main).getNextStartedActivity();
            Activity picker = Robolectric.buildActivity(SpotifyPlaylistPicker.class, pick).setup().get();
            RecyclerView grid = picker.findViewById(R.id.spotify_playlist_rv);
            // The grid gets its adapter only after the playlists load, so poll up to 300 times.
            for (int i = 0; i < 300 && grid.getAdapter() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(3, grid.getAdapter().getItemCount());
            // A card bound again to the playlist without a cover, as scrolling does, shows no cover.
            RecyclerView.ViewHolder card = grid.findViewHolderForAdapterPosition(0);
            ImageView cover = card.itemView.findViewById(R.id.spotify_playlist_image);
            assertTrue(cover.getDrawable() != null);
            ((RecyclerView.Adapter) grid.getAdapter()).bindViewHolder(card, 2);
            // Binding position 2 must clear the image left from position 0; the raw adapter cast
            // lets bindViewHolder take the holder.
            assertEquals(null, cover.getDrawable());
            ((RecyclerView.Adapter) grid.getAdapter()).bindViewHolder(card, 0);
            // After position 0 is bound back, tapping the second cover finishes the picker with a
            // result, which is then delivered to MainActivity by hand.
            grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.spotify_playlist_image).performClick();
            assertTrue(picker.isFinishing());
            shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
            // The remote was asked to play the chosen playlist's URI, and the popup is gone or
            // being removed.
            assertEquals("spotify:playlist:pl2", playing());
            assertTrue(popup.isRemoving() || popup.getDialog() == null);
        } finally {
            webApi.stop();
        }
    }

    @Test
    public void webApiRefusingTheTokenLeavesNoPlaylists() throws Exception {
        SpotifyWebApiStandIn webApi = new SpotifyWebApiStandIn("token-ann").addPlaylist("pl1", "Warm-up", png());
        System.setProperty("spotify.webapi", webApi.start());
        try {
            // A token the server was not set up to accept.
            PreferencesUtils.setSpotifyAuthToken("expired");
            Robolectric.buildService(SpotifyApiService.class).create();
            // No result arrives to poll for, so the test waits a fixed 100 rounds before checking
            // nothing was stored.
            for (int i = 0; i < 100; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // A refused token leaves the stored playlists null, not an empty list.
            assertEquals(null, PreferencesUtils.getSpotifyPlaylists());
        } finally {
            webApi.stop();
        }
    }

    @Test
    public void aCoverThatIsNoImageLeavesTheOtherPlaylistsAndCoversStored() throws Exception {
        SpotifyWebApiStandIn webApi = new SpotifyWebApiStandIn("token-ann")
                .addPlaylist("pl1", "Warm-up", "<html>moved</html>".getBytes()).addPlaylist("pl2", "Heavy", png());
        System.setProperty("spotify.webapi", webApi.start());
        try {
            PreferencesUtils.setSpotifyAuthToken("token-ann");
            // As on a phone, data that is not an image decodes to no bitmap.
            ShadowBitmapFactory.setAllowInvalidImageData(false);
            // The undecodable cover must not stop the rest: both playlists are stored and the
            // second cover is still written.
            Robolectric.buildService(SpotifyApiService.class).create();
            List<SpotifyPlaylist> playlists = null;
            for (int i = 0; i < 500 && playlists == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                playlists = PreferencesUtils.getSpotifyPlaylists();
            }
            assertEquals(2, playlists.size());
            assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "pl2").length() > 0);
        } finally {
            webApi.stop();
        }
    }

    /** The user logs in on the Spotify login that this screen opened, and its result comes back. */
    private static void logIn(Activity screen) throws InterruptedException {
        Intent login = null;
        // Polls up to 200 times for the activity the screen starts, which must be Spotify's
        // LoginActivity.
        for (int i = 0; i < 200 && login == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            login = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        ActivityController<LoginActivity> loginController = Robolectric.buildActivity(LoginActivity.class, login);
        // The calling activity is set before setup so the login has a caller to return its result
        // to.
        shadowOf(loginController.get()).setCallingActivity(screen.getComponentName());
        Activity loginActivity = loginController.setup().get();
        // The user logs in on Spotify's page, which sends the browser to the app's redirect address.
        WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        SpotifyAppRemote.setUserLoggedIn(true);
        // Handing the redirect address to the page's WebViewClient makes the login read the token
        // from it and finish with a result.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "gym-buddy-spotify-login://callback#access_token=token-ann&token_type=Bearer&expires_in=3600");
        assertTrue(loginActivity.isFinishing());
        // The result is delivered by hand, as Robolectric does not pass it back itself.
        shadowOf(screen).receiveResult(login, shadowOf(loginActivity).getResultCode(), shadowOf(loginActivity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginFromTheSetLoggingScreenStoresTheTokenAndStartsThePlaylistService() throws Exception {
        // Spotify is already the music player here, so the sets screen's music item leads to the
        // login.
        PreferencesUtils.setMusicPlayer("Spotify");
        ExercisesDBUtils.addNewExercise("My Bench", "Chest", "weight&reps");
        // The sets screen is opened for the exercise added just before, named in the exercise
        // extra.
        AddSetsWeightsActivity sets = Robolectric.buildActivity(AddSetsWeightsActivity.class,
                new Intent().putExtra("exercise", "My Bench")).setup().get();
        shadowOf(sets).clickMenuItem(R.id.add_sets_music);
        logIn(sets);
        assertEquals("token-ann", PreferencesUtils.getSpotifyAuthToken());
        assertTrue(GymBuddyApplication.getSpotifyAppRemote().isConnected());
        // After login this screen also starts the playlist service.
        assertEquals(SpotifyApiService.class.getName(), shadowOf(sets).getNextStartedService().getComponent().getClassName());
    }

    /** What the Spotify app stand-in was last asked to play. */
    private static String playing() throws ReflectiveOperationException {
        // Reads the playing field of the PlayerApi by reflection; setAccessible lifts the access
        // check for a non-public field.
        Field field = PlayerApi.class.getDeclaredField("playing");
        field.setAccessible(true);
        return (String) field.get(GymBuddyApplication.getSpotifyAppRemote().getPlayerApi());
    }

    /**
     * Encodes a blank 4×4 RGB image as PNG bytes, a valid cover for the web API to serve.
     */
    private static byte[] png() throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Depth-first search for the first view of the given type, checking the view itself before its
     * children; returns null if none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
