/*
 * Connects to the Spotify app for playback control, starts the Spotify login when it is needed,
 * and calls the Spotify Web API for the user's playlists and their cover images. Network work runs
 * in AsyncTasks. GetPlaylists uses the saved auth token to fetch playlist names, ids and image
 * URLs and hands them back on the main thread. GetPlaylistsImages saves each playlist's image as a
 * PNG in the app's files folder and reports back from its worker thread.
 */
package rentarel.gymbuddy.objects;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.spotify.android.appremote.api.ConnectionParams;
import com.spotify.android.appremote.api.Connector;
import com.spotify.android.appremote.api.SpotifyAppRemote;
import com.spotify.android.appremote.api.error.CouldNotFindSpotifyApp;
import com.spotify.android.appremote.api.error.NotLoggedInException;
import com.spotify.sdk.android.auth.AuthorizationClient;
import com.spotify.sdk.android.auth.AuthorizationRequest;
import com.spotify.sdk.android.auth.AuthorizationResponse;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rentarel.gymbuddy.application.GymBuddyApplication;
import rentarel.gymbuddy.interfaces.SpotifyRemoteConnectListener;
import rentarel.gymbuddy.interfaces.SpotifyWebApiResponseListener;
import rentarel.gymbuddy.utilities.DialogUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;

public class SpotifyHelper {

    /**
     * Must be set before getSpotifyAppRemote or performLogin, since the remote connection, the
     * dialogs, the store links and the login screen all run against it.
     */
    public Activity activity;

    /**
     * Passed to openLoginActivity, so the login result comes back to activity's onActivityResult
     * under this code.
     */
    public static final int SPOTIFY_REQUEST_CODE = 5000;
    private static final String CLIENT_ID = "YOUR_SPOTIFY_CLIENT_ID";
    private static final String REDIRECT_URI = "gym-buddy-spotify-login://callback";

    // The system property spotify.webapi, where a machine sets one, points the calls elsewhere.
    private final String webApi = System.getProperty("spotify.webapi", "https://api.spotify.com/v1");

    public SpotifyHelper() {}

    /**
     * Connects to the installed Spotify app with the auth view enabled and hands the remote to the
     * listener on success. Failures never reach the listener: a missing login starts performLogin,
     * a missing app shows an install dialog, and any other error is dropped without effect.
     */
    public void getSpotifyAppRemote(SpotifyRemoteConnectListener listener) {
        ConnectionParams connectionParams =
                new ConnectionParams.Builder(CLIENT_ID)
                        .setRedirectUri(REDIRECT_URI)
                        .showAuthView(true)
                        .build();

        SpotifyAppRemote.connect(activity, connectionParams,
                new Connector.ConnectionListener() {

                    @Override
                    public void onConnected(SpotifyAppRemote spotifyAppRemote) {
                        listener.connectedToRemote(spotifyAppRemote);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        if (throwable instanceof NotLoggedInException) {
                            performLogin();
                        } else if (throwable instanceof CouldNotFindSpotifyApp) {
                            AlertDialog.Builder adb = new AlertDialog.Builder(activity, DialogUtils.getDialogStyle());
                            adb.setMessage("Please install the official Spotify App to use this feature.");
                            adb.setPositiveButton("Take Me to Play Store", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    final String appPackageName = "com.spotify.music";
                                    try {
                                        Uri uri = Uri.parse("market://details")
                                                .buildUpon()
                                                .appendQueryParameter("id", appPackageName)
                                                .appendQueryParameter("referrer", "adjust_campaign=PACKAGE_NAME&adjust_tracker=ndjczk&utm_source=adjust_preinstall")
                                                .build();
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                    } catch (ActivityNotFoundException anfe) {
                                        Uri uri = Uri.parse("https://play.google.com/store/apps/details")
                                                .buildUpon()
                                                .appendQueryParameter("id", appPackageName)
                                                .appendQueryParameter("referrer", "adjust_campaign=PACKAGE_NAME&adjust_tracker=ndjczk&utm_source=adjust_preinstall")
                                                .build();
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                    }
                                }
                            });
                            adb.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            adb.create().show();
                        }
                    }
                });
    }

    public void performLogin() {
            new LoginTask().execute();
    }

    /**
     * Asks for an implicit-grant access token (Type.TOKEN) with the scopes below; the login screen
     * opens over activity and nothing is returned from this task.
     */
    private class LoginTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            AuthorizationRequest.Builder builder =
                    new AuthorizationRequest.Builder(CLIENT_ID, AuthorizationResponse.Type.TOKEN, REDIRECT_URI);

            // Covers remote control, account details, streaming, and reading the user's private
            // and collaborative playlists.
            builder.setScopes(new String[]{"app-remote-control", "user-read-private", "streaming", "playlist-read-private", "playlist-read-collaborative"});
            AuthorizationRequest request = builder.build();

            AuthorizationClient.openLoginActivity(activity, SPOTIFY_REQUEST_CODE, request);

            return null;
        }
    }

    public void getPlaylistImages(List<SpotifyPlaylist> playlists, SpotifyWebApiResponseListener listener) {
        new GetPlaylistsImages(playlists, listener).execute();
    }

    /**
     * Treats each playlist's url as an image link and names the saved file after the playlist id,
     * so there is one file per playlist and a new download replaces it.
     */
    public class GetPlaylistsImages extends AsyncTask<Void, Void, Void> {
        List<SpotifyPlaylist> playlists;
        SpotifyWebApiResponseListener delegate;

        public GetPlaylistsImages(List<SpotifyPlaylist> playlists, SpotifyWebApiResponseListener delegate) {
            this.playlists = playlists;
            this.delegate = delegate;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            File dir = GymBuddyApplication.getAppContext().getFilesDir();


            // Because of the outer catch, an IOException on any playlist stops the loop and skips
            // the remaining ones, while the delegate below is still called.
            try {
                for (SpotifyPlaylist p : playlists) {
                    // A malformed URL, such as an empty string, is caught here and only that
                    // playlist is skipped before the loop moves on.
                    try {
                        BufferedInputStream inputStream  = null;

                        Log.i("SpotifyHelper", "Downloading playlist image");
                        URL url = new URL(p.url);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod("GET");
                        inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        File img = new File(dir, p.id);
                        // The old file is removed and an empty one created before decoding, so a
                        // failed decode leaves no stale image behind.
                        if (img.exists()) img.delete();
                        img.createNewFile();
                        Bitmap b = BitmapFactory.decodeStream(inputStream);
                        // Data that is not an image decodes to null and leaves the file empty.
                        if (b != null) {
                            FileOutputStream out = new FileOutputStream(img);
                            // PNG is lossless, so the quality value 100 has no effect.
                            b.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.close();
                        }
                        urlConnection.disconnect();
                    } catch (MalformedURLException me) {
                        me.printStackTrace();
                    }
                }
            } catch (MalformedURLException me) {
                me.printStackTrace();
            } catch (IOException io) {
                io.printStackTrace();
            }

            Log.i("SpotifyHelper", "Done download playlist image");

            // Called from doInBackground, so it runs on the worker thread; a listener must switch
            // to the main thread before touching views.
            delegate.downloadedPlaylistImages(playlists);

            return null;
        }
    }

    public void getPlaylists(SpotifyWebApiResponseListener listener) {
        new GetPlaylists(listener).execute();
    }

    /**
     * Fetches the user's playlists with a single GET of /me/playlists, reads only the page that
     * response holds, and builds one SpotifyPlaylist per item.
     */
    public class GetPlaylists extends AsyncTask<Void, Void, Void> {

        public SpotifyWebApiResponseListener delegate;
        ArrayList<SpotifyPlaylist> playlists;

        public GetPlaylists(SpotifyWebApiResponseListener delegate) {
            this.delegate = delegate;
            playlists = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Sent as a bearer token; a missing or expired one makes the API answer with an error
            // status, which getInputStream turns into an IOException.
            String token = PreferencesUtils.getSpotifyAuthToken();
            InputStream in = null;
            InputStream error = null;

            try {
                URL url = new URL(webApi + "/me/playlists");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
                urlConnection.setRequestMethod("GET");
                in = new BufferedInputStream(urlConnection.getInputStream());
                error = new BufferedInputStream(urlConnection.getErrorStream());
                JSONObject obj = getJsonObject(in);
                JSONArray items = obj.getJSONArray("items");
                // Every item needs name and id: one without either throws JSONException, which
                // ends parsing and keeps the playlists added so far.
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    String name = item.getString("name");
                    String id = item.getString("id");
                    String imageUrl = "";

                    try {
                        JSONArray images = item.getJSONArray("images");
                        // An empty images array throws here, which is caught, and imageUrl stays "".
                        JSONObject image = images.getJSONObject(0);
                        imageUrl = image.getString("url");
                    } catch (JSONException e) {
                        // this playlist doesn't have an image.
                    }
                    playlists.add(new SpotifyPlaylist(id, name, imageUrl));
                }
                urlConnection.disconnect();
            } catch (MalformedURLException me) {
                me.printStackTrace();
            } catch (IOException io) {
                // Logs the error body when the error stream was opened; the list handed back holds
                // whatever was parsed before the failure.
                io.printStackTrace();
                if (error != null) {
                    JSONObject obj = getJsonObject(error);
                    Log.i("Error getting playlists", obj.toString());
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread after doInBackground, so the listener gets the list there; it is
         * also called after caught failures, with a partial or empty list.
         */
        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            delegate.returnedPlaylists(playlists);
        }
    }

    /**
     * Reads the whole stream as UTF-8, joining lines without separators, which JSON does not need,
     * and parses the result as one object; on a read or parse error it prints the trace and
     * returns null.
     */
    private JSONObject getJsonObject(InputStream inputStream) {

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

            StringBuilder sb = new StringBuilder();

            String line = null;
            while ((line = reader.readLine()) != null)
            {
                sb.append(line);
            }
            return new JSONObject(sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
