/*
 * A bound service that plays songs from a Song list with MediaPlayer, loading each track by its
 * MediaStore id, and keeps a notification with previous, play-pause and next buttons. Clients bind
 * through MusicBinder, hand over the list, then call playSong; onPrepared starts playback, sets
 * mState, broadcasts UPDATE_CONTROLLER and rebuilds the notification. Notification buttons come
 * back as service intents that onStartCommand handles. The current song is known by currentSongID
 * rather than by a list index, so index lookups scan songList, and shuffle mode walks the
 * permutation that setShuffle builds. Audio focus changes pause, duck or resume the player.
 */
package rentarel.gymbuddy.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import rentarel.gymbuddy.NotificationChannelHelper;
import rentarel.gymbuddy.R;
import rentarel.gymbuddy.objects.Song;

public class ServiceMusic extends Service implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnBufferingUpdateListener {
    /**
     * The broadcast that updateMusicController sends carries only this action, with no extras.
     */
    public static String UPDATE_CONTROLLER = "BROADCAST_UPDATE_CONTROLLER";
    /**
     * These strings serve both as the actions of the notification-button intents and as the values
     * onStartCommand compares against.
     */
    private static final String ACTION_NEXT = "ACTION_NEXT";
    private static final String ACTION_PREVIOUS = "ACTION_PREVIOUS";
    private static final String ACTION_PAUSE = "ACTION_PAUSE";
    /**
     * Can be null: initializeAudioManager releases and nulls it when focus is refused, and
     * onDestroy nulls it.
     */
    public MediaPlayer mediaPlayer;
    private ArrayList<Song> songList;
    private Uri uri;
    private final IBinder mBinder = new MusicBinder();
    private AudioManager audioManager;
    private Notification notification;
    /**
     * Buffered position in milliseconds, derived in onBufferingUpdate from the buffering
     * percentage.
     */
    private int mBufferPosition;
    private RemoteViews remoteViews;
    private NotificationManager mNotifyMgr;
    /**
     * A permutation of songList indices. It stays null until setShuffle is called.
     */
    private ArrayList<Integer> shuffleIds;
    /**
     * Because the start is -1, the first playNextSong in shuffle mode goes to slot 0 and the first
     * playPrevSong wraps to the last slot.
     */
    private int currentShuffleIndex = -1; //the index in the shuffle list
    public static enum State {Initialized, Playing, Paused}
    public State mState;
    public int playlistPosition = -1;
    /**
     * A MediaStore audio id; -1 means no song has been loaded.
     */
    private long currentSongID = -1; //current song id
    public boolean shuffle = false;
    boolean isPlaylist = false;
    Random random;

    public ServiceMusic()
    {
    }

    public void onCreate()
    {
        // The player must exist before initializeAudioManager runs, because that method releases
        // it when focus is refused.
        initalizeMusicPlayer(); //initialize a basic MediaPlayer object
        random = new Random();
        mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        initializeAudioManager();
        mState = State.Initialized;
        songList = new ArrayList<>();
        // The same RemoteViews is reused for every notification, and startNotification rewrites
        // its texts, images and click intents each time.
        remoteViews = new RemoteViews(this.getPackageName(), R.layout.notification_music);
        //at this point, set the music controller to pause so that in case the player is paused, it shows pause
        remoteViews.setImageViewResource(R.id.notification_play_pause_button, R.drawable.pause_white_24dp);
    }

    public void onDestroy()
    {
        currentSongID =-1;
        // The player is already null when audio focus was refused at creation.
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        cancelNotification();
        mNotifyMgr = null;
        if (audioManager != null)
        {
            audioManager = null;
        }
        super.onDestroy();
    }

    public void cancelNotification()
    {
        if (mNotifyMgr != null)
        {
            // 100 is the same id that startNotification posts with, so this removes that
            // notification.
            mNotifyMgr.cancel(100);
        }
    }

    public void setSongList(ArrayList<Song> songList)
    {
        // Keeps the caller's list itself and does not rebuild shuffleIds, so setShuffle must run
        // again for the permutation to cover a changed list.
        this.songList = songList;
    }

    public ArrayList<Song> getSongList() { return songList; }

    public class MusicBinder extends Binder
    {
        public ServiceMusic getService()
        {
            return ServiceMusic.this;
        }
    }

    /**
     * Rebuilds the permutation whether shuffle is being turned on or off, and leaves
     * currentShuffleIndex unchanged. For 3 songs, [0,1,2] might become [2,0,1].
     */
    public void setShuffle(boolean shuffle)
    {
        this.shuffle = shuffle;
        shuffleIds = new ArrayList<>();
        for (int i = 0; i < songList.size(); ++i)
        {
            shuffleIds.add(Integer.valueOf(i));
        }
        Collections.shuffle(shuffleIds);
    }

    public MediaPlayer getMusicPlayer()
    {
        return mediaPlayer;
    }

    /**
     * Scans by id and returns the first match. It returns 0 both when no song is loaded and when
     * the id is not in the list.
     */
    public int getCurrentSong()
    {
        if (currentSongID != -1)
        {
            for(int i = 0; i < songList.size(); ++i)
            {
                if (songList.get(i).getID() == currentSongID)
                {
                    return i;
                }
            }
        }
        return 0;
    }

    public long getCurrentSongId()
    {
        return currentSongID;
    }

    public String getCurrentSongName()
    {
        String songName = "";
        // Guards the empty list, because getCurrentSong returns 0 even when songList has no
        // elements.
        if (songList.size() > 0)
        {
            songName = songList.get(getCurrentSong()).title;
        }
        return songName;
    }

    public String getCurrentSongArtist()
    {
        String songArtist = "";
        if (songList.size() > 0)
        {
            songArtist = songList.get(getCurrentSong()).artist;
        }
        return songArtist;
    }

    protected void setBufferPosition(int progress) {
        this.mBufferPosition = progress;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // The intent is null when the system restarts the service.
        if (intent != null)
        {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action))
            {
                if (action.equals(ACTION_NEXT))
                {
                    playNextSong();
                    mState = State.Playing;
                }
                else if (action.equals(ACTION_PREVIOUS))
                {
                    playPrevSong();
                    mState = State.Playing;
                }
                else if (action.equals(ACTION_PAUSE))
                {
                    // The toggle follows the player's real state rather than mState.
                    if (mediaPlayer.isPlaying())
                    {
                        mediaPlayer.pause();
                        mState = State.Paused;
                    }
                    else
                    {
                        mediaPlayer.start();
                        mState = State.Playing;
                    }
                    startNotification();
                }
                // Sent for any non-empty action, including ones that match none of the three
                // branches.
                updateMusicController();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void startNotification()
    {
        // No notification is posted until a song has been loaded and both the player and the audio
        // manager exist.
        if (mediaPlayer != null && audioManager != null && currentSongID != -1)
        {
            String artist = "";
            String title = "";
            // The loop does not break, so if an id appears twice, the last match supplies artist
            // and title.
            for (int i = 0; i < songList.size(); ++i)
            {
                if (songList.get(i).getID() == currentSongID)
                {
                    artist = songList.get(i).getArtist();
                    title = songList.get(i).getTitle();
                }
            }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext());

            // The small icon shows the current state (play while playing), while the button below
            // shows the action a tap performs (pause while playing).
            if (mediaPlayer.isPlaying())
            {
                notificationBuilder.setSmallIcon(R.drawable.play_white_24dp);
            }
            else
            {
                notificationBuilder.setSmallIcon(R.drawable.pause_white_24dp);
            }

            remoteViews.setTextViewText(R.id.controller_song_artist, artist);
            remoteViews.setTextViewText(R.id.controller_song_title, title);

            if (mediaPlayer.isPlaying())
            {
                remoteViews.setImageViewResource(R.id.notification_play_pause_button, R.drawable.pause_white_24dp);
            }
            else
            {
                remoteViews.setImageViewResource(R.id.notification_play_pause_button, R.drawable.play_white_24dp);
            }
            remoteViews.setImageViewResource(R.id.notification_next_button, R.drawable.skip_next_white_24dp);
            remoteViews.setImageViewResource(R.id.notification_previous_button, R.drawable.skip_previous_white_24dp);

            if (currentSongID != -1)
            {
                //get album art
                String selection = MediaStore.Audio.Media._ID + " = " + currentSongID;
                // Looks up the album id of the current song. If no row comes back, the album art
                // view keeps whatever image it had before.
                Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID}, selection, null, null);
                if (cursor.moveToFirst())
                {
                    Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                    long album_id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    Uri albumUri = ContentUris.withAppendedId(sArtworkUri, album_id);
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), albumUri);
                        remoteViews.setImageViewBitmap(R.id.notification_album_art, bitmap);
                    }
                    catch (FileNotFoundException exception){
                        remoteViews.setImageViewResource(R.id.notification_album_art, R.drawable.no_album);
                    }
                    catch (IOException exception){
                        remoteViews.setImageViewResource(R.id.notification_album_art, R.drawable.no_album);
                    }
                }
                cursor.close();
            }


            Intent previousIntent = new Intent(ACTION_PREVIOUS);
            // The class name is built from the package name, so it names this service only when
            // the app's package equals the Java package root.
            previousIntent.setClassName(this.getPackageName(), this.getPackageName() + ".services.ServiceMusic");
            previousIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // All three PendingIntents use request code 0 but carry different actions, so
            // Intent.filterEquals treats them as distinct and FLAG_UPDATE_CURRENT does not merge
            // them.
            PendingIntent pendingPrevious = PendingIntent.getService(getApplicationContext(), 0, previousIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.notification_previous_button, pendingPrevious);

            Intent pauseIntent = new Intent(ACTION_PAUSE);
            pauseIntent.setClassName(this.getPackageName(), this.getPackageName() + ".services.ServiceMusic");
            pauseIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingPause = PendingIntent.getService(getApplicationContext(), 0, pauseIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.notification_play_pause_button, pendingPause);

            Intent nextIntent = new Intent(ACTION_NEXT);
            nextIntent.setClassName(this.getPackageName(), this.getPackageName() + ".services.ServiceMusic");
            nextIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingNext = PendingIntent.getService(getApplicationContext(), 0, nextIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.notification_next_button, pendingNext);

            // Notification channels exist only from Android O. The builder uses the same channel
            // id, so the notification posts on that channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                NotificationChannel notificationChannel = NotificationChannelHelper.getNotificationChannel("000010");
                notificationChannel.enableVibration(true);
                // A pattern holding a single 0 ms delay has no vibrating segment.
                notificationChannel.setVibrationPattern(new long[]{0L});
                notificationBuilder.setChannelId("000010");
                mNotifyMgr.createNotificationChannel(notificationChannel);
            }
            //builds the notification using the remoteview layout
            notification = notificationBuilder.build();
            // The expanded layout uses the custom remoteViews, and the collapsed form uses the
            // builder's default content.
            notification.bigContentView = remoteViews;
            notification.priority = Notification.PRIORITY_MAX;
            //Notify the user using the new channel
            mNotifyMgr.notify(100, notification);
        }
    }

    public void initalizeMusicPlayer()
    {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Keeps the CPU awake during playback, which requires the WAKE_LOCK permission.
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
    }

    public int getPosition(){
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * Reports 0 when there is no player, which makes onBufferingUpdate compute 0.
     */
    public int getDuration(){
        if (mediaPlayer != null)
        {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    public boolean isPlaying(){
        if (mediaPlayer == null)
        {
            return false;
        }
        else
        {
            return mediaPlayer.isPlaying();
        }
    }

    /**
     * Unlike go and seek, pausePlayer and resumePlayer also update mState, the notification and
     * the controller broadcast.
     */
    public void pausePlayer()
    {
        mediaPlayer.pause();
        mState = State.Paused;
        startNotification();
        updateMusicController();
    }

    public void resumePlayer()
    {
        mediaPlayer.start();
        mState = State.Playing;
        startNotification();
        updateMusicController();
    }

    public void seek(int posn){
        mediaPlayer.seekTo(posn);
    }

    public void go(){
        mediaPlayer.start();
    }

    public void playSong(int songIndex){
        // An empty list makes this call do nothing.
        if (songList.size() >= 1)
        {
            Song playingSong = songList.get(songIndex);
            long songID = playingSong.getID();
            //check if the same song is playing that has been clicked
            if (currentSongID != -1 && songID == currentSongID){
                if (mediaPlayer.isPlaying()){
                    mediaPlayer.pause();
                    mState = State.Paused;
                    // This pause does not refresh the notification or send the controller
                    // broadcast.
                    return;
                }
            }
            // If the same song is not playing and mState is not Paused, the code falls through and
            // reloads the song from the start.
            if (currentSongID != -1 && songID == currentSongID && mState.equals(State.Paused)){
                mediaPlayer.start();
                mState = State.Playing;
                return;
            }

            // The old player is released before a new one replaces it; it is null when audio focus
            // was refused at creation.
            if (mediaPlayer != null)
            {
                mediaPlayer.release();
            }
            // A released player cannot be reused, so a new one is created with all the listeners
            // attached.
            initalizeMusicPlayer(); //a new player with all the listeners
            // Set before setDataSource, so it names the new song even if loading fails below.
            currentSongID = songID; //set the current songID of the current song
            uri = ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, currentSongID);
            try {
                mediaPlayer.setDataSource(getApplicationContext(), uri);
            }
            catch (IOException ex)
            {
                // Without a data source the player cannot be prepared.
                Log.e("Music Service", "Error setting music data source");
                return;
            }
            //prepare the music source
            //onPrepared then starts the playback
            try {
                // The synchronous prepare blocks the calling thread until the source is ready.
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void playPrevSong()
    {
        if (songList == null || songList.size() == 0)
        {
            return;
        }
        long prevSong = -1;

        if (shuffle)
        {
            // Wraps from the first shuffle slot to the last, e.g. with 3 songs from slot 0 to slot 2.
            if (currentShuffleIndex <= 0)
            {
                // Also catches the initial -1, so going back from an unstarted shuffle plays the
                // last slot.
                currentShuffleIndex = shuffleIds.size();
            }
            currentShuffleIndex--;
            playSong(shuffleIds.get(currentShuffleIndex));
            return;
        }

        // Outside shuffle mode, nothing happens until a song has been loaded. With 4 songs and the
        // current song at index 0, prevSong becomes 3.
        if (currentSongID != -1)
        {
            for (int i = 0; i < songList.size(); ++i)
            {
                if (songList.get(i).getID() == currentSongID)
                {
                    // Changing i inside the loop is harmless because the loop breaks right after.
                    i--;
                    if (i < 0)
                    {
                        prevSong = songList.size() - 1;
                    }
                    else
                    {
                        prevSong = i;
                    }
                    playSong((int)prevSong);
                    break;
                }
            }
        }
    }

    public void playNextSong()
    {
        if (songList == null || songList.size() == 0)
        {
            return;
        }

        if (shuffle)
        {
            // With 3 slots, index 2 resets to -1 and then increments to 0; the initial -1 goes
            // straight to 0.
            if (currentShuffleIndex >= shuffleIds.size() - 1)
            {
                currentShuffleIndex = -1;
            }
            currentShuffleIndex++;
            playSong(shuffleIds.get(currentShuffleIndex));
            return;
        }

        if (currentSongID != -1)
        {
            for (int i = 0; i < songList.size(); ++i)
            {
                if (songList.get(i).getID() == currentSongID)
                {
                    i++;
                    // Wraps past the end: with 4 songs, index 3 becomes 4, which equals the size,
                    // so playback returns to 0.
                    if (i == songList.size())
                    {
                        i = 0;
                    }
                    playSong(i);
                    break;
                }
            }
        }
    }

    public void updateMusicController(){
        // Each call starts a new thread that sends an implicit broadcast carrying only the action.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(UPDATE_CONTROLLER);
                ServiceMusic.this.sendBroadcast(intent);
            }
        }).start();
    }

    public void initializeAudioManager()
    {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested once, at creation, and not again for each song.
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        {
            //the app did not successfully gain focus
            mediaPlayer.release();
            // The player stays null until onAudioFocusChange gains focus or playSong creates a new
            // one.
            mediaPlayer = null;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange)
        {
            case AudioManager.AUDIOFOCUS_GAIN:
                //resume playback
                Log.i("AudioFocus", "Gained");
                if (mediaPlayer == null)
                {
                    // With no player, gaining focus creates a fresh one, but nothing is loaded or
                    // started.
                    initalizeMusicPlayer();
                }
                else{
                    // Undoes a duck.
                    mediaPlayer.setVolume(1.0f, 1.0f);
                    // Resumes playback whenever focus returns, whatever state the player was in
                    // before the loss.
                    this.resumePlayer();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                //lost focus. pause playback.
                Log.i("AudioFocus", "Lost");
                if (mediaPlayer != null && mediaPlayer.isPlaying()){
                    this.pausePlayer();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                //temporary loss of focus. pause playback.
                Log.i("AudioFocus", "Transient Loss");
                if (mediaPlayer != null && mediaPlayer.isPlaying()){
                    this.pausePlayer();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.i("AudioFocus", "Transient Duck");
                //duck audio
                if (mediaPlayer != null && mediaPlayer.isPlaying()){
                    // Lowers both channels to 10% volume; a later AUDIOFOCUS_GAIN restores 1.0.
                    mediaPlayer.setVolume(0.1f, 0.1f);
                }
                break;
        }
    }

    public void onCompletion(MediaPlayer player) {
        // Advances only when playback got past position 0. A completion reported at position 0
        // leaves the player as it is.
        if(player.getCurrentPosition() > 0){
            player.reset();
            playNextSong();
        }
    }

    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        mediaPlayer.reset();
        // Returning false makes MediaPlayer call onCompletion after this handler.
        return false;
    }

    public void onPrepared(MediaPlayer mediaPlayer) {
        //start music playback
        mediaPlayer.start();
        // The player is started before startNotification runs, so isPlaying is true there and the
        // icons show the playing state.
        mState = State.Playing;
        updateMusicController();
        startNotification();
    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // 50% of a 200000 ms track gives 100000. The product is int arithmetic, so it is exact
        // only while the duration stays under about 21.4 million ms.
        setBufferPosition(percent * getDuration() / 100);
    }
}
