package rentarel.gymbuddy.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.spotify.sdk.android.auth.AuthorizationClient;
import com.spotify.sdk.android.auth.AuthorizationResponse;

import rentarel.gymbuddy.application.GymBuddyApplication;
import rentarel.gymbuddy.objects.SpotifyHelper;
import rentarel.gymbuddy.services.SpotifyApiService;
import rentarel.gymbuddy.utilities.PreferencesUtils;
import rentarel.gymbuddy.utilities.ThemeUtils;

/**
 * Base of the app's screens: applies the light or dark theme before any view exists, then sets
 * the content view from getLayout(), so subclasses can look up views right after
 * super.onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeUtils.getTheme());
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
    }

    /**
     * The layout resource this screen shows.
     */
    public abstract int getLayout();

    /**
     * The Spotify login's result, for whichever screen opened it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Spotify authorization result
        if (requestCode == SpotifyHelper.SPOTIFY_REQUEST_CODE) {
            AuthorizationResponse response = AuthorizationClient.getResponse(resultCode, data);
            String token = response.getAccessToken();
            PreferencesUtils.setSpotifyAuthToken(token);
            GymBuddyApplication.setupSpotify(this);
            Intent service = new Intent(getBaseContext(), SpotifyApiService.class);
            startService(service);
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }
}
