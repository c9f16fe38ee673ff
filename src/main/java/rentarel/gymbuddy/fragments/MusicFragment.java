/*
 * Plays music from the device's MediaStore playlists through a bound ServiceMusic and shows its
 * controls. Once READ_EXTERNAL_STORAGE is held, the fragment binds the service and registers a
 * receiver. When the service connects, the playlist spinner is filled; choosing a playlist lists
 * its songs and hands them to the service, and tapping a song plays it. The receiver refreshes the
 * now-playing views on each UPDATE_CONTROLLER broadcast. A Handler runnable polls the player every
 * 100 ms to move the seek bar until the killThread flag stops it.
 */
package rentarel.gymbuddy.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.activities.MainActivity;
import rentarel.gymbuddy.adapters.SongAdapter;
import rentarel.gymbuddy.application.GymBuddyApplication;
import rentarel.gymbuddy.objects.Song;
import rentarel.gymbuddy.services.ServiceMusic;
import rentarel.gymbuddy.utilities.PreferencesUtils;

/**
 * The fragment is its own click and seek bar listener. Every control acts through mService, which
 * stays null until the service connects, so the entry points check it first.
 */
public class MusicFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to the storage
     * permission request.
     */
    private final int PERMISSION_REQUEST_EXTERNAL_STORAGE = 1;
    private ToggleButton shuffle;
    private ToggleButton play;
    private SeekBar mSeekbar;
    /**
     * Created only after the permission is granted and null until then, which onDestroy checks
     * before unregistering.
     */
    private MusicUpdateReceiver receiver;
    private ServiceMusic mService;
    private Activity mActivity;
    /**
     * Playlists sorted by name. Spinner positions index straight into this cursor, so
     * getPlaylistSongs relies on the same order.
     */
    private Cursor playlistCursor;
    private Button next;
    private Button previous;
    private Handler mHandler = new Handler();
    /**
     * Stop flag for mUpdateTime. When it is true, the next run returns without reposting, which
     * ends the polling loop. updateSeekbar clears it again.
     */
    private boolean killThread;
    /**
     * Kept from onCreateView because later callbacks look up every view through it.
     */
    private View rootView;

    public MusicFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.music_fragment, container, false);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        previous = (Button) rootView.findViewById(R.id.music_skip_previous);
        next = (Button) rootView.findViewById(R.id.music_skip_next);
        play = (ToggleButton) rootView.findViewById(R.id.music_play_pause);
        shuffle = (ToggleButton) rootView.findViewById(R.id.shuffle);

        previous.setOnClickListener(this);
        next.setOnClickListener(this);
        play.setOnClickListener(this);
        shuffle.setOnClickListener(this);

        mSeekbar = (SeekBar) rootView.findViewById(R.id.music_seekbar);
        mSeekbar.setOnSeekBarChangeListener(this);

        // Playlists and songs come from external storage. The service is bound and the receiver
        // registered here only if the permission is already held; otherwise both wait for
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_EXTERNAL_STORAGE);
        } else {
            bindMusicService();
            setupReceiver();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a granted first result continues. A denial leaves the fragment without a service or
        // receiver, so onClick and onStopTrackingTouch return early.
        if (requestCode == PERMISSION_REQUEST_EXTERNAL_STORAGE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                bindMusicService();
                setupReceiver();

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nothing to stop or unbind when no service has connected; a connection that comes after
        // this finds the fragment gone and unbinds itself.
        if (mService == null) {
            if (receiver != null)
                getActivity().unregisterReceiver(receiver);
            return;
        }

        // Playback is paused and the notification removed only when MainActivity reports the app
        // is no longer open. Otherwise the service keeps playing after this fragment is destroyed.
        if (!MainActivity.appOpen) {
            mService.pausePlayer();
            mService.cancelNotification();
        }

        // The binding is released here only for a MainActivity host whose music player preference
        // is anything other than "Music Player".
        if (mActivity instanceof MainActivity) {
            if (!PreferencesUtils.getMusicPlayer().equals("Music Player"))
                GymBuddyApplication.getAppContext().unbindService(mConnection);
        }

        getActivity().unregisterReceiver(receiver);

        // Makes the next poll stop, so the runnable no longer touches this fragment's views.
        killThread = true;
    }

    @Override
    public void onClick(View v) {
        if (mService == null) return;

        switch (v.getId()) {
            case R.id.music_skip_previous:
                mService.playPrevSong();
                setSong();
                break;
            case R.id.music_skip_next:
                mService.playNextSong();
                setSong();
                break;
            case R.id.music_play_pause:
                // Initialized resets the toggle and shows a snackbar asking for a song to be
                // selected. Playing pauses and stops polling. Paused resumes and restarts polling.
                if (mService.mState == ServiceMusic.State.Initialized) {
                    play.setChecked(false);
                    Snackbar.make(rootView, getString(R.string.select_song), Snackbar.LENGTH_SHORT).show();
                } else if (mService.mState == ServiceMusic.State.Playing) {
                    play.setChecked(false);
                    mService.pausePlayer();
                    killThread = true;
                } else if (mService.mState == ServiceMusic.State.Paused) {
                    play.setChecked(true);
                    mService.resumePlayer();
                    updateSeekbar();
                }
                break;
            case R.id.shuffle:
                // Turning shuffle on first makes sure the service has a song list, loading the
                // stored playlist if none is set. If nothing is playing, it starts the next song
                // so shuffle takes effect at once.
                if (mService.shuffle) {
                    mService.setShuffle(false);
                    shuffle.setChecked(false);
                } else {
                    if (mService.getSongList() == null)
                        mService.setSongList(getPlaylistSongs(mService.playlistPosition));
                    mService.setShuffle(true);
                    if (!mService.isPlaying()) {
                        mService.playNextSong();
                        play.setChecked(true);
                    }
                    shuffle.setChecked(true);
                }
                break;
        }
    }

    /**
     * Fills the spinner from MediaStore playlists and wires up selection. It dereferences
     * mService, so it is called only from onServiceConnected.
     */
    private void setPlaylistsSpinner() {
        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        playlistCursor = getActivity().getContentResolver().query(uri, null, null, null, "name asc");

        String[] fromColumns = {MediaStore.Audio.Playlists.NAME};
        int[] toViews = {android.R.id.text1};
        SimpleCursorAdapter spinnerAdapter = new SimpleCursorAdapter(getActivity(),
                android.R.layout.simple_spinner_item, playlistCursor, fromColumns, toViews, 0);

        final Spinner spinner = (Spinner) rootView.findViewById(R.id.music_spinner);
        spinnerAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Stored in the service so that a later connection can restore the same playlist.
                mService.playlistPosition = position;

                if (selectedItemView != null)
                    ((TextView) selectedItemView).setTextColor(getResources().getColor(R.color.white));

                final ArrayList<Song> playlistSongs = getPlaylistSongs(position);
                SongAdapter songAdapter = new SongAdapter(getActivity(), playlistSongs);
                ListView songsList = (ListView) rootView.findViewById(R.id.music_songs_list);
                songsList.setAdapter(songAdapter);

                songsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Plays by the index stored in the clicked row's tag, not by the position
                        // argument.
                        mService.playSong(Integer.parseInt(view.getTag().toString()));
                        play.setChecked(true);
                        setSong();
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // A value of -1 means no playlist has been chosen yet. Any other value reselects the saved
        // playlist so its songs are listed again.
        if (mService.playlistPosition != -1)
            spinner.setSelection(mService.playlistPosition);
    }

    /**
     * Refreshes album art, title, artist and the play toggle from the service's current song, then
     * restarts seek bar polling. It is called after skips, song taps and each UPDATE_CONTROLLER
     * broadcast.
     */
    private void setSong() {
        Uri albumArtUri = getAlbumArt(mService.getCurrentSongId());
        ImageView albumArt = (ImageView) rootView.findViewById(R.id.album_art);
        albumArt.setImageURI(albumArtUri);

        // When the URI is null or cannot be loaded, the ImageView is left without a drawable, so
        // the placeholder image is shown instead.
        if (albumArt.getDrawable() == null)
            albumArt.setImageDrawable(getResources().getDrawable(R.drawable.no_album));

        TextView songTitle = (TextView) rootView.findViewById(R.id.song_title);
        songTitle.setText(mService.getCurrentSongName());

        TextView songArtist = (TextView) rootView.findViewById(R.id.song_artist);
        songArtist.setText(mService.getCurrentSongArtist());

        play.setChecked(mService.isPlaying());

        updateSeekbar();
    }

    /**
     * Looks up the song's ALBUM_ID in MediaStore and appends it to the album art content URI. It
     * returns null for id -1 or when no row matches.
     */
    private Uri getAlbumArt(long songId) {
        Uri uri = null;

        if (songId == -1)
            return null;
        // Get Album ART
        String selection = "_id = " + songId;
        Cursor musicCursor = mActivity.getContentResolver().query(
                android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{android.provider.MediaStore.Audio.Media._ID, android.provider.MediaStore.Audio.AudioColumns.ALBUM_ID},
                selection, null, null);

        if (musicCursor.moveToFirst()) {
            int albumIdColumn = musicCursor.getColumnIndex(android.provider.MediaStore.Audio.AudioColumns.ALBUM_ID);
            long albumId = musicCursor.getLong(albumIdColumn);

            uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
        }
        musicCursor.close();
        return uri;
    }

    /**
     * Moves the playlist cursor to the spinner position, queries that playlist's members and
     * builds one Song per row from its audio id, title and artist. As a side effect the result
     * also becomes the service's song list, so calling this replaces what the service plays from.
     * An empty playlist gives an empty list.
     */
    public ArrayList<Song> getPlaylistSongs(int position) {
        ArrayList<Song> listItems = new ArrayList<>();
        ContentResolver resolver = getActivity().getContentResolver();
        playlistCursor.moveToPosition(position);
        // Column 0 of the playlist row supplies the id for the members URI.
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistCursor.getInt(0));
        String titleLocalLang = null;
        Cursor cur = resolver.query(uri, null, null, null, null);

        if (cur.moveToFirst()) {

            listItems = new ArrayList<>();
            // A do-while is used because moveToFirst already placed the cursor on a row. The loop
            // ends once moveToNext passes the last row.
            do {
                int audioIdColumn = cur.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
                int artistColumn = cur.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);

                int titleColumn = cur.getColumnIndex(MediaStore.Audio.Playlists.Members.TITLE);
                titleLocalLang = cur.getString(titleColumn);

                String artist = cur.getString(artistColumn);
                String title = titleLocalLang;
                long songId = cur.getLong(audioIdColumn);
                Song song = new Song(songId, title, artist);
                listItems.add(song);

                cur.moveToNext();
            } while (!cur.isAfterLast());
        }
        mService.setSongList(listItems);
        return listItems;
    }

    /**
     * If the fragment is no longer added when the connection arrives, it unbinds at once.
     * Otherwise it keeps the service, shows the current song if one is playing, and builds the
     * playlist spinner.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            if (!isAdded()) {
                GymBuddyApplication.getAppContext().unbindService(this);
                return;
            }
            ServiceMusic.MusicBinder
                    binder = (ServiceMusic.MusicBinder) service;
            mService = binder.getService();

            if (mService != null && mService.isPlaying()) {
                setSong();
                play.setChecked(true);
                updateSeekbar();
            }

            setPlaylistsSpinner();
        }
    };

    private void setupReceiver() {
        receiver = new MusicUpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ServiceMusic.UPDATE_CONTROLLER);
        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts from reaching this receiver.
        getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Clears the stop flag and posts the first poll after 1 ms; each later poll reposts itself
     * every 100 ms.
     */
    private void updateSeekbar() {
        killThread = false;
        mHandler.postDelayed(mUpdateTime, 1);
    }

    private Runnable mUpdateTime = new Runnable() {
        public void run() {
            // The loop ends when the flag is set, the service is missing or the player is null,
            // because it reposts only inside this branch.
            if (mService != null && !killThread && mService.getMusicPlayer() != null) {

                long duration = mService.getDuration();
                long position = mService.mediaPlayer.getCurrentPosition();

                // Progress is the position in whole seconds over the duration in whole seconds, as
                // a percentage. For example, 95,000 ms of 190,000 ms gives 95 / 190 * 100 = 50.
                long secDur = duration / 1000;
                long secPos = position / 1000;

                Double percent = 0.0;
                percent = (((double) (int) secPos) / ((double) (int) secDur)) * 100;
                int progress = percent.intValue();
                mSeekbar.setProgress(progress);

                mHandler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Formats milliseconds as [h:]m:ss, padding only the seconds. For example, 3,725,000 ms gives
     * hours 1, then 125,000 ms left, so minutes 2 and seconds 5, giving "1:2:05".
     */
    private String convertMilliToTime(long milliseconds) {

        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        // pad seconds to two digits (01, 02, 03 ...)
        return (((hours > 0 ? hours + ":" : "") + minutes + ":" + ((seconds < 10) ? "0" + seconds : "" + seconds)));

    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {

        // Stops polling while the user drags, so the timer does not move the thumb under their
        // finger.
        mHandler.removeCallbacks(mUpdateTime);
        killThread = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {

        if (mService == null) return;

        mHandler.removeCallbacks(mUpdateTime);
        killThread = true;
        // The progress is read as a fraction of 100. For example, progress 25 on a 200,000 ms song
        // seeks to 50,000 ms, and then polling restarts.
        int duration = mService.getDuration();
        double prog = (seekbar.getProgress() / 100.0);
        int seekPos = (int) (duration * prog);
        mService.seek(seekPos);
        updateSeekbar();
    }

    /**
     * Binds through the application context with BIND_AUTO_CREATE, so the service is created if
     * needed and the binding outlives the activity. It is released in onDestroy or in
     * onServiceConnected.
     */
    public void bindMusicService() {
        Intent playIntent = new Intent(GymBuddyApplication.getAppContext(), ServiceMusic.class);
        GymBuddyApplication.getAppContext().bindService(playIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Refreshes the now-playing views whenever the service broadcasts UPDATE_CONTROLLER.
     */
    private class MusicUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            setSong();
        }
    }

}
