package rentarel.gymbuddy.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.activities.SpotifyPlaylistPicker;
import rentarel.gymbuddy.application.GymBuddyApplication;
import rentarel.gymbuddy.utilities.DialogUtils;

/**
 * Shown while the Spotify remote is connected: opens SpotifyPlaylistPicker on the stored playlists
 * and plays the chosen playlist through the remote.
 */
public class SpotifyPopup extends DialogFragment {

    private static final int PICK_PLAYLIST = 1;

    public static SpotifyPopup newInstance() {
        return new SpotifyPopup();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.spotify_popup, null);
        view.findViewById(R.id.spotify_choose_playlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), SpotifyPlaylistPicker.class), PICK_PLAYLIST);
            }
        });
        return new AlertDialog.Builder(getActivity(), DialogUtils.getDialogStyle())
                .setView(view)
                .setNegativeButton(R.string.close, null)
                .create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PLAYLIST && resultCode == Activity.RESULT_OK) {
            GymBuddyApplication.getSpotifyAppRemote().getPlayerApi().play("spotify:playlist:" + data.getStringExtra("id"));
            dismiss();
        }
    }
}
