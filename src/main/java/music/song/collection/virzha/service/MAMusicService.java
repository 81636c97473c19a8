/*
 * Runs music playback as a media browser service. It holds the song list and the current index,
 * hands playback to a player manager, and reports state through a media session, broadcasts and a
 * foreground notification. Commands come from start intents (notification buttons, media buttons),
 * from session callbacks, or from a bound client through MusicBinder, and they all funnel into the
 * process*Request methods. Those methods move songPos through playPrevious, playNext and the
 * shuffle helpers, then call playSong. After that, onPrepared starts the sound and the progress
 * timer, and onCompletion advances according to the replay and shuffle modes. songList and songPos
 * are shared by every queue method, so each removal shifts songPos to keep it on the same song.
 */
package music.song.collection.virzha.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.google.android.exoplayer2.SimpleExoPlayer;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import music.song.collection.virzha.Config;
import music.song.collection.virzha.MainApp;
import music.song.collection.virzha.R;
import music.song.collection.virzha.activity.MainActivity;
import music.song.collection.virzha.model.SongModel;
import music.song.collection.virzha.model.SongState;
import music.song.collection.virzha.service.media.MAMediaPlayer;
import music.song.collection.virzha.service.media.MAMediaPlayerManager;
import music.song.collection.virzha.utils.Utils;

/**
 * The MAMediaPlayer overloads of onPrepared and onCompletion hold the playback logic. The
 * MediaPlayer overrides required by the implemented interfaces neither start nor advance anything.
 */
public class MAMusicService extends MediaBrowserServiceCompat implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    private static final String TAG = MAMusicService.class.getSimpleName();

    /**
     * Keys of the Bundle built by getPlaySongInformation. There, the album id is always 0 and the
     * loading key always carries View.GONE.
     */
    public static final String KEY_SONG_TITLE = "song_title";
    public static final String KEY_ARTIST_NAME = "artist_name";
    public static final String KEY_SONG_ID = "song_id";
    public static final String KEY_ALBUM_ID = "album_id";
    public static final String KEY_PROGRESS = "progress";
    public static final String KEY_PROGRESS_MAX = "progress_max";
    public static final String KEY_LOADING = "loading";
    /**
     * Upper bound on random draws in handleShuffle. If all three draws land on the current index,
     * that same song is played again.
     */
    private static final int COUNT_RETRY_RAND_SHUFFLE = 3;
    //song list
    private ArrayList<SongModel> songList = new ArrayList<>();
    //current position
    private int songPos;
    //binder
    private final IBinder musicBind = new MusicBinder();

    /**
     * Used by handleShuffle for its picks. onCompletion uses a fresh Random only to repair an
     * index past the end of the list.
     */
    private SecureRandom rand;
    //random play
    private boolean shuffle = false;
    /**
     * REPEAT_ONE replays the current song and NO_REPEAT stops after the last song. Any other value
     * advances and wraps around.
     */
    private int replayMode = Config.DEFAULT_REPEAT;

    /**
     * Progress timer created by startTimer and torn down by stopTimer. startTimer stops any
     * previous one first, so at most one runs at a time.
     */
    private Timer timer;
    /**
     * Start of the current played-time reporting window. updatePlayedTime reports the seconds
     * elapsed since this instant and then moves it to now.
     */
    private long startTimePlay = 0;
    /**
     * Duration captured in onPrepared. notifyStreamingTracking falls back to other sources when
     * this value is unusable, then resets it.
     */
    private long mDurationTime = 0;
    /**
     * Milliseconds since the timer last started, refreshed on each tick while playing. It is reset
     * to 0 by startTimer but not by updatePlayedTime.
     */
    private long mPlayedTime = 0;
    /**
     * Start is stamped in playSong just before the manager is asked to play. End is stamped on the
     * first timer tick that finds music playing. Their difference is the logged prepare time.
     */
    private long mMPPrepareTimeEnd = 0;
    private long mMPPrepareTimeStart = 0;

    /**
     * releaseResources interrupts this thread and clears the reference when it is set.
     */
    private Thread mPrepareThread;
    /**
     * Starts true, so onPrepared does not start sound until a play, previous or next request, or a
     * granted audio focus request, clears it.
     */
    private boolean isManualPause = true;
    /**
     * Consumed once by playSong: it marks the current player unprepared and passes changeBitRate
     * as true to the manager.
     */
    private boolean isNewBitRateChange = false;
    /**
     * While true, onStartCommand drops every intent and onPrepared leaves a prepared song silent.
     */
    private boolean isSearchingVoice;
    /**
     * When needResume is set, onPrepared seeks to resumePos before resuming and then clears both.
     * Previous and next requests clear the flag so a new song starts at its beginning.
     */
    private boolean needResume = false;
    private int resumePos = 0;
    /**
     * Gates only the playing-song, playing-time and stream-error broadcasts. Paused, started,
     * song-changed and focus broadcasts are sent regardless.
     */
    private boolean isAllowSendBroadcast;
    private MediaSessionCompat mSession;
    private MAMediaPlayerManager mediaPlayerManager;
    /**
     * Used to look up and create the notification channel, and to repost the notification once the
     * service leaves the foreground.
     */
    NotificationManager notificationManager;
    private MediaPlayer voidAdsPlayer;

    public boolean isSearchingVoice() {
        return isSearchingVoice;
    }

    public void setSearchingVoice(boolean searchingVoice) {
        isSearchingVoice = searchingVoice;
    }

    public boolean isNewBitRateChange() {
        return isNewBitRateChange;
    }

    public void setNewBitRateChange(boolean newBitRateChange) {
        isNewBitRateChange = newBitRateChange;
    }

    public MAMusicService() {
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
        //create the service
        songList = new ArrayList<>();
        songPos = 0;
        rand = new SecureRandom();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The manager is created here and recreated by playSong if it is ever null. Player work in
        // this class goes through it.
        mediaPlayerManager = new MAMediaPlayerManager(this);
        //player properties
        this.isAllowSendBroadcast = true;
        initSession();
        // Each creation of the service switches shuffle on and resets the replay mode to the
        // Config default, whatever a client chose before.
        this.setShuffle(true);
        this.setReplayMode(Config.DEFAULT_REPEAT);
    }

    /**
     * The flags let the session receive media buttons and transport controls. If creation fails
     * the error is only logged and mSession stays null, so updatePlaybackState and playSong skip
     * the session in that case.
     */
    private void initSession() {
        try {
            mSession = new MediaSessionCompat(this, TAG);
            // MediaBrowserServiceCompat needs the session token before media browser clients can
            // connect and obtain a controller for this session.
            setSessionToken(mSession.getSessionToken());
            mSession.setCallback(new MediaSessionCallback());
            mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                    MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        } catch (Exception e) {
            Log.e(TAG, "Failed to create session");
        }
    }

    /**
     * The flag is cleared by onStartCommand and set back by the runnable below. It gates every
     * start intent, including notification buttons, the notification delete intent and media
     * button intents.
     */
    private Handler widgetClickHandler = new Handler();
    private boolean isWidgetClickable = true;
    //widget buttons accept a new click only 500 ms after the previous one was handled.
    private Runnable widgetClickRunnable = new Runnable() {
        @Override
        public void run() {
            isWidgetClickable = true;
        }
    };

    /**
     * Intents that arrive while the gate is closed or during voice search are dropped, yet
     * START_STICKY is still returned. The gate closes even for a null intent or ACTION_NONE,
     * because the flag is cleared before the action is inspected.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isSearchingVoice() && isWidgetClickable) {
            isWidgetClickable = false;
            Log.d(TAG, "onStartCommand");
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                switch (action) {
                    case Config.ACTION.ACTION_NONE:
                        Log.d(TAG, "No action");
                        break;
                    case Config.ACTION.ACTION_STOP:
                        processStopRequest();
                        break;
                    case Config.ACTION.ACTION_PLAY:
                        processPlayRequest();
                        break;
                    case Config.ACTION.ACTION_PAUSE:
                        processPauseRequest();
                        break;
                    case Config.ACTION.ACTION_PREVIOUS:
                        processPreviousRequest();
                        break;
                    case Config.ACTION.ACTION_NEXT:
                        processNextRequest();
                        break;
                    default:
                        // Any other action goes to MediaButtonReceiver. For a media button intent
                        // it forwards the key event to the session, which ends in
                        // MediaSessionCallback and the same process methods.
                        MediaButtonReceiver.handleIntent(mSession, intent);
                        break;
                }
            }

            // Reopening is scheduled after every accepted call, so the gate reopens
            // Config.INTERVAL_CLICK after the last handled intent.
            widgetClickHandler.postDelayed(widgetClickRunnable, Config.INTERVAL_CLICK);
        }
        return START_STICKY;    //run until explicitly stopped.
    }

    /**
     * Every caller receives the same root, whose id is the app name string. onLoadChildren returns
     * the whole song list whatever parent id is requested.
     */
    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String s, int i, @Nullable Bundle bundle) {

        return new BrowserRoot(getString(R.string.app_name), null);
    }

    /**
     * Builds one playable item per songList entry in list order, using the song id as the media
     * id, whether or not the entry is queued. An empty list sends an empty result.
     */
    @Override
    public void onLoadChildren(@NonNull String s, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        for (SongModel song : songList) {
            items.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                    .setMediaId(song.getSongId()).setTitle(song.getSongName()).setSubtitle(song.getArtistName())
                    .build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        result.sendResult(items);
    }

    /**
     * Releases the player, timer and notification, then leaves the foreground and removes the
     * notification. stopSelf is not called, so the service object itself stays alive.
     */
    public void processStopRequest() {
        Log.d(TAG, "Stop action");
        releaseResources();
        stopForeground(true);
    }

    /**
     * A manager error, or a position of 0 or less (nothing started yet), restarts through
     * playSong; otherwise the paused player resumes. For example, paused at 42000 ms it resumes,
     * while right after creation at 0 it prepares anew. Clearing manual pause first lets
     * onPrepared start the sound once preparation completes.
     */
    public void processPlayRequest() {
        Log.d(TAG, "Play action");
        setManualPauseState(false);

        if (isErrorOccurred() || getCurrentPosition() <= 0) {
            playSong();
        } else {
            resumePlayer();
            notifyMediaStarted();
        }
    }

    /**
     * Setting manual pause first keeps audioFocusCallback from resuming on a focus gain and keeps
     * onPrepared from auto-starting.
     */
    public void processPauseRequest() {
        Log.d(TAG, "Pause action");
        setManualPauseState(true);
        pausePlayer();
        notifyPlayerPaused(true);
    }

    /**
     * Clearing needResume makes the new song start from its beginning instead of seeking to a
     * saved position. The song-changed broadcast follows the index move, so listeners read the new
     * current song.
     */
    public void processPreviousRequest() {
        Log.d(TAG, "Skip previous action");
        needResume(false);
        setManualPauseState(false);
        playPrevious();
        notifyCurrentSongChange();
    }

    public void processNextRequest() {
        Log.d(TAG, "Skip next action");
        needResume(false);
        setManualPauseState(false);
        playNext();
        notifyCurrentSongChange();
    }

    /**
     * Publishes the state to the session. The state number comes straight from the manager's
     * mState and is replaced by STATE_ERROR when an error text is given. The position is unknown
     * when there is no current player. Metadata for the current song is sent before the state.
     */
    private void updatePlaybackState(String error) {
        if (mediaPlayerManager == null) {
            return;
        }
        long position = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
        if (mediaPlayerManager.getCurrentMediaPlayer() != null) {
            Log.d(TAG, "updatePlaybackState, playback state=" + mediaPlayerManager.mState);
            position = mediaPlayerManager.getCurrentPosition();
        }

        //all actions are allowed
        PlaybackStateCompat.Builder playbackState = new PlaybackStateCompat.Builder();
        // -1L sets every bit of the action mask, so controllers see all transport actions as
        // supported.
        playbackState.setActions(-1L);
        int state = mediaPlayerManager.mState;
        if (error != null) {
            state = PlaybackStateCompat.STATE_ERROR;
        }
        sendMetadataBluetooth(getPlayingSong(), mSession);
        // The elapsed-realtime timestamp with speed 1.0 lets controllers extrapolate the position
        // between updates.
        playbackState.setState(state,
                position, 1.0f, SystemClock.elapsedRealtime());
        if (mSession != null)
            mSession.setPlaybackState(playbackState.build());
    }

    /**
     * Fills title, artist and duration from the song and leaves the art URIs empty. A null song
     * throws inside the try, so the session keeps its previous metadata.
     */
    private void sendMetadataBluetooth(SongModel songModel, MediaSessionCompat mediaSessionCompat) {
        try {
            MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, songModel.getSongName());
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, songModel.getSongName());
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, songModel.getArtistName());
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, songModel.getArtistName());
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ART_URI, "");
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, "");
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, "");
            metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, getDuration());

            // The drawable is looked up by the name in song.getImage(). When no such drawable
            // exists, getIdentifier gives 0, decoding yields null and the three bitmap keys are
            // skipped.
            Bitmap smallIcon = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(songModel.getImage(), "drawable", MainApp.getInstance().getPackageName()));
            if (smallIcon != null) {
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, smallIcon);
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, smallIcon);
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, smallIcon);
            }
            mediaSessionCompat.setMetadata(metadataBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public MAMediaPlayerManager getMediaPlayerManager() {
        return mediaPlayerManager;
    }

    public MAMediaPlayer getCurrentMediaPlayer() {
        if (mediaPlayerManager != null && mediaPlayerManager.getCurrentMediaPlayer() != null) {
            return mediaPlayerManager.getCurrentMediaPlayer();
        }
        return null;
    }

    /**
     * Unwraps the current player to its ExoPlayer instance, or returns null when there is no
     * manager or no current player.
     */
    public SimpleExoPlayer getMediaPlayer() {
        if (mediaPlayerManager != null && mediaPlayerManager.getCurrentMediaPlayer() != null) {
            return mediaPlayerManager.getCurrentMediaPlayer().getMediaPlayer();
        }
        return null;
    }

    /**
     * Replaces the list reference without touching songPos, so the caller must set a valid index
     * through setSong.
     */
    public void setList(ArrayList<SongModel> theSongs) {
        songList = theSongs;
    }

    /**
     * Returns the live list rather than a copy, so edits by the caller change what plays next.
     */
    public ArrayList<SongModel> getAllPlaybackQueue() {
        return songList;
    }

    /**
     * Collects queued entries other than the current index, in list order. For example, with 4
     * songs queued at indexes 0, 2 and 3 and songPos 2, it returns the entries at 0 and 3.
     */
    public ArrayList<SongModel> getNotPlayingPlaybackQueue() {
        ArrayList<SongModel> playbackQueue = new ArrayList<>();
        if (songList == null) {
            return playbackQueue;
        }

        for (int i = 0; i < songList.size(); i++) {
            if (i != getSongPos() && songList.get(i).isQueue()) {
                playbackQueue.add(songList.get(i));
            }
        }

        return playbackQueue;
    }

    /**
     * Unlike getNotPlayingPlaybackQueue, this keeps the current entry when it is queued.
     * countSongInQueue counts the same set.
     */
    public ArrayList<SongModel> getOnlySongQueueList() {
        ArrayList<SongModel> songQueueList = new ArrayList<>();

        if (songList != null) {
            for (int i = 0; i < songList.size(); i++) {
                if (songList.get(i).isQueue()) {
                    songQueueList.add(songList.get(i));
                }
            }
        }

        return songQueueList;
    }

    public int countSongInQueue() {
        if (songList == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < songList.size(); i++) {
            if (songList.get(i).isQueue()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Appends to the end. An empty list resets songPos to 0, so the first added song becomes
     * current. A null song throws inside the try, which logs and returns false.
     */
    public boolean addSongToPlaybackQueue(SongModel song) {
        try {
            if (songList == null) {
                songList = new ArrayList<>();
            }

            // Adding a permanent queued song first drops the temporary queue entries, so they do
            // not linger ahead of or around it.
            if (song.isQueue() && !song.isTempQueue()) {
                checkAndRemoveTempSong();
            }

            if (songList.isEmpty()) {
                songPos = 0;
            }
            songList.add(song);
            return true;
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return false;
    }

    /**
     * Walks backwards so removals never shift entries still to be visited. A temporary entry at
     * the current index is kept but demoted to a plain entry. Each removal below songPos
     * decrements it, keeping it on the same song. For example, with [A temp, B, C temp, D] and
     * songPos 3, removing C gives songPos 2, removing A gives songPos 1, and the result is [B, D]
     * with D current.
     */
    public void checkAndRemoveTempSong() {
        try {
            if (songList == null) {
                songList = new ArrayList<>();
            }

            for (int i = songList.size() - 1; i >= 0; i--) {
                if (songList.get(i).isTempQueue()) {
                    if (i == getSongPos()) {
                        songList.get(i).setQueue(false);
                        songList.get(i).setTempQueue(false);
                    } else {
                        songList.remove(i);
                        if (i < songPos) {
                            songPos--;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With exactly one entry, its idle state is broadcast before removal. The method returns true
     * even when nothing matched, and false only when an exception is thrown, such as a null songId
     * on a non-empty list.
     */
    public boolean removeSongFromPlaybackQueue(String songId) {
        try {
            if (songList != null && !songList.isEmpty()) {
                if (songList.size() == 1) {
                    setCurrentPlayingSongAsIdle(songId);
                }
                doRemoveSongFromPlaybackQueue(songId);
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    private void doRemoveSongFromPlaybackQueue(String songId) {
        // Only the first queued entry with a matching id is removed. When that entry is the
        // current song, the next entry slides into songPos and starts playing. With 3 songs and
        // songPos 2, removing the current song leaves size 2, so songPos wraps to 0 and the first
        // song plays.
        for (int i = 0; i < songList.size(); i++) {
            // Ids match case-insensitively, and non-queued entries with the same id are passed
            // over.
            if (songId.equalsIgnoreCase(songList.get(i).getSongId()) && songList.get(i).isQueue()) {
                if (getSongPos() == i) {
                    songList.remove(i);
                    if (songPos >= songList.size()) songPos = 0;
                    // After removing the only entry the size is 0, so this check fails and nothing
                    // new is played.
                    if (songPos < songList.size()) {
                        playSong();
                    }
                } else if (i < getSongPos()) {
                    songList.remove(i);
                    // Removing below the current index shifts the current song down by one. For
                    // example, removing index 1 with songPos 3 leaves songPos 2 on the same song.
                    songPos--;
                } else {
                    songList.remove(i);
                }
                break;
            }
        }
    }

    /**
     * Matches any entry whatever its queue flag. isSongQueue below requires the queued flag as
     * well.
     */
    public boolean isSongInPlaybackQueue(String songId) {
        try {
            if (songList != null && !songList.isEmpty()) {
                for (int i = 0;
                     i < songList.size();
                     i++) {
                    if (songId.equalsIgnoreCase(songList.get(i).getSongId())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return false;
    }

    public boolean isSongQueue(String songId) {
        try {
            if (songList != null && !songList.isEmpty()) {
                for (int i = 0; i < songList.size(); i++) {
                    if (songId.equalsIgnoreCase(songList.get(i).getSongId()) && songList.get(i).isQueue()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        return false;
    }

    public boolean isSongListInQueue(int type, int objectId, int position) {
        if (songList == null || songList.isEmpty()) {
            return false;
        }

        if (position <= 0)
            return true;

        return false;
    }

    public boolean isEmptySongList() {
        return songList == null || songList.isEmpty();
    }

    public void removeSongListFromQueue(int type, int objectId) {

        if (songList == null || songList.isEmpty()) {
            return;
        }

        SongModel current = getPlayingSong();
        if (current == null || songList == null) {
            return;
        }

        for (int i = 0; i < songList.size(); i++) {
            if (songList.get(i).getSongId().equals(current.getSongId())) {
                songPos = i;
                break;
            }
        }
    }

    /**
     * Returns the first index with a case-insensitive id match, ignoring the queue flag. It
     * returns -1 when the id is absent, the list is empty, or the id is null, since the exception
     * is caught. handleShuffle maps picked ids back to indexes through this, so duplicate ids
     * resolve to their first occurrence.
     */
    public int getSongPosInQueue(String songId) {
        try {
            if (songList != null && !songList.isEmpty()) {
                for (int i = 0; i < songList.size(); i++) {
                    if (songId.equalsIgnoreCase(songList.get(i).getSongId())) {
                        return i;
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        return -1;
    }

    //binder
    @Override
    public IBinder onBind(Intent intent) {
        // A media browser binds with the browser service's action and gets the browser binder.
        if (SERVICE_INTERFACE.equals(intent.getAction())) return super.onBind(intent);
        // Every other bind gets MusicBinder, whose getService hands in-process clients this
        // service object directly.
        return musicBind;
    }

    /**
     * Returning false means onRebind is not called when clients bind again later.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    public void setReplayMode(int currentSetting) {
        replayMode = currentSetting;
    }

    public int getReplayMode() {
        return replayMode;
    }

    /**
     * The order matters. The bitrate flag is consumed and the session activated first. Then the
     * stats of the previous playback are logged and reset through notifyStreamingTracking, and
     * only then is the list checked. In shuffle mode the chosen song is marked played, so
     * handleShuffle skips it until every song has played. The sound itself starts later, in
     * onPrepared.
     */
    public void playSong() {
        if (mediaPlayerManager == null) {
            mediaPlayerManager = new MAMediaPlayerManager(this);
        }
        boolean changeBitRate = false;
        if (isNewBitRateChange()) {
            changeBitRate = true;
            if (mediaPlayerManager.getCurrentMediaPlayer() != null) {
                mediaPlayerManager.getCurrentMediaPlayer().setPrepared(false);
            }
            setNewBitRateChange(false);
        }
        if (mSession != null && !mSession.isActive()) {
            mSession.setActive(true);
        }
        notifyStreamingTracking();
        // Returns before touching the list when it is empty or the index is negative. The session
        // has already been activated above by then.
        if (songList.size() < 1 || songPos < 0) {
            return;
        }
        notifyCurrentPlayingSong();
        SongModel song = songList.get(songPos);
        if (shuffle) {
            song.setPlayed(true);
        }
        if (isOnlyPremiumSongInQueue()) {
            notifyCurrentSongChange();

            return;
        }

        // Paired with mMPPrepareTimeEnd, which is stamped on the first timer tick that finds music
        // playing.
        mMPPrepareTimeStart = System.currentTimeMillis();
        mediaPlayerManager.playSong(songList, songPos, changeBitRate);
    }

    /**
     * A granted focus request also clears manual pause, so it counts as a request to play. When
     * focus is refused the player and the pause flag are left untouched.
     */
    private boolean audioFocus() {
        mediaPlayerManager.tryToGetAudioFocus();
        if (mediaPlayerManager.isAudioFocus()) {
            setManualPauseState(false);
            return true;
        }
        return false;
    }

    public void audioFocusCallback(int type) {

        try {

            // No focus pauses playback and broadcasts the focus loss. A duck lowers the volume to
            // 20%, and any other type restores full volume. After a duck or a restore, playback
            // resumes unless the user paused it.
            if (type == MAMediaPlayerManager.AUDIO_NO_FOCUS_NO_DUCK) {
                pausePlayer();
                notifyMediaFocusLoss();
            } else {
                if (type == MAMediaPlayerManager.AUDIO_NO_FOCUS_CAN_DUCK) {
                    if (getCurrentMediaPlayer() != null) {
                        getCurrentMediaPlayer().setVolume(MAMediaPlayerManager.VOLUME_DUCK);
                    }
                } else {
                    if (getCurrentMediaPlayer() != null) {
                        getCurrentMediaPlayer().setVolume(MAMediaPlayerManager.VOLUME_NORMAL);
                    }
                }

                // isPlaying is checked, so a duck or a restore during playback only changes the
                // volume and does not call resumePlayer again.
                if (!isManualPause && !isPlaying() && getCurrentMediaPlayer() != null) {
                    resumePlayer();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Stopping the old timer first reports its pending played time before the window and
     * mPlayedTime are reset. Ticks run on the Timer's own thread, after a 1 ms delay and then
     * every BROADCAST_TIME_PERIOD ms. A tick does nothing while paused.
     */
    private void startTimer() {

        Log.d(TAG, "startTimer");
        stopTimer();

        startTimePlay = System.currentTimeMillis();
        long startTimePlayForNotify = System.currentTimeMillis();
        mPlayedTime = 0;
        //start new timer
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {

                try {

                    if (mediaPlayerManager.isPlaying()) {
                        //callback to update UI with passed second
                        //routine update played time
                        notifyCurrentPlayingTime();
                        // Besides broadcasting, this reposts the notification in the foreground on
                        // every tick, so its progress bar follows playback.
                        notifyCurrentPlayingSong();

                        if (mMPPrepareTimeEnd == 0) {
                            mMPPrepareTimeEnd = System.currentTimeMillis();
                        }

                        long cur = System.currentTimeMillis();
                        long time = cur - startTimePlay;

                        // The tick measures mPlayedTime from the local start instant, which
                        // updatePlayedTime does not move, so it holds total time since the last
                        // start or resume.
                        mPlayedTime = cur - startTimePlayForNotify;

                        // Once the window reaches SCHEDULE_UPDATE_PLAYED_TIME, updatePlayedTime
                        // reports it and opens a new window starting now.
                        if (time >= Config.SCHEDULE_UPDATE_PLAYED_TIME) {
                            updatePlayedTime();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 1L, Config.BROADCAST_TIME_PERIOD);
    }

    //stop timer
    private void stopTimer() {

        if (timer != null) {
            updatePlayedTime();
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    //set song
    public void setSong(int songIndex) {
        songPos = songIndex;
    }

    public int getSongPos() {
        return songPos;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    }

    // replays the current song or moves on, depending on the replay mode
    public void onCompletion(MAMediaPlayer mediaPlayer) {
        Log.d(TAG, "onCompletion");

        try {
            // With no repeat and shuffle off, finishing the last song stops the player and
            // shows it paused instead of wrapping to the first song.
            if (!mediaPlayer.isPlaying()) {
                if ((replayMode == Config.PLAYBACK.NO_REPEAT) && !shuffle && songList != null) {
                    if (songPos == (songList.size() - 1)) {
                        stopPlayer();
                        setManualPauseState(true);
                        notifyPlayerPaused(true);
                        return;
                    }
                }
            }

            // A negative player position or index leaves nothing valid to continue from, so
            // completion is ignored.
            if (mediaPlayer.getCurrentPosition() < 0 || songPos <= -1) {
                return;
            }

            // An index past the end, for example after removals, is replaced by a random valid
            // index before continuing.
            if (songPos >= songList.size()) {
                songPos = new Random().nextInt(songList.size());
            }

            SongModel song = songList.get(songPos);

            // Repeat one replays the same index. Every other mode moves on through playNext, which
            // applies the shuffle and wrap rules.
            if (replayMode == Config.PLAYBACK.REPEAT_ONE) {
                //replay current song one
                playSong();
            } else {
                //play next song
                playNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The audio effect broadcast goes out first, even when playback will not start. A prepared
     * song stays silent while manually paused or during voice search. Without audio focus nothing
     * starts either, and isManualPause keeps its value. Once started, the state is published, a
     * started broadcast is sent and the progress timer begins.
     */
    public void onPrepared(MAMediaPlayer mediaPlayer) {
        Log.d(TAG, "onPrepared Service");

        try {
            Utils.sendBroadcastOpenAudioEffect(getBaseContext(), mediaPlayer);
            if (isManualPause || isSearchingVoice()) {
                return;
            }

            if (audioFocus()) {
                Log.d(TAG, "audioFocus");
                //start playback
                mDurationTime = getDuration();
                if (!needResume) {
                    Log.d(TAG, "START MUSIC");
                    mediaPlayerManager.startMusic();

                } else {
                    Log.d(TAG, "NO NEED RESUME");
                    // A resume position counts only within [0, duration). For example, resumePos
                    // 90000 with a duration of 240000 seeks and resumes, while resumePos 300000
                    // starts from the beginning. Both paths clear the resume request so the next
                    // song starts normally.
                    if (resumePos >= 0 && resumePos < mDurationTime) {
                        Log.d(TAG, "seeking to " + resumePos + "/" + mDurationTime);
                        mediaPlayerManager.seekTo(resumePos);
                        mediaPlayerManager.resumeMusic();
                        needResume(false);
                        setResumePosition(0);
                    } else {
                        needResume(false);
                        setResumePosition(0);
                        mediaPlayerManager.startMusic();
                    }
                }

                updatePlaybackState(null);
                notifyMediaStarted();

                startTimer();
            }
        } catch (Exception e) {
            Log.d(TAG, "onPrepared fail");
        }
    }

    public int getCurrentPosition() {
        if (mediaPlayerManager != null) {
            return mediaPlayerManager.getCurrentPosition();
        }

        return 0;
    }

    public int getDuration() {
        if (mediaPlayerManager != null) {
            return mediaPlayerManager.getDuration();
        }

        return 0;
    }

    /**
     * Integer percent of the duration: 60000 * 100 / 240000 gives 25. A zero duration throws
     * ArithmeticException, which is caught, so 0 is returned.
     */
    public int getCurrentPlayingPosition() {
        try {
            return getCurrentPosition() * 100 / getDuration();
        } catch (Exception e) {
            Log.d(TAG, "getCurrentPlayingPosition failed!");
        }
        return 0;
    }

    public boolean isPlaying() {
        return mediaPlayerManager != null && mediaPlayerManager.isPlaying();
    }

    public boolean isErrorOccurred() {
        return mediaPlayerManager != null && mediaPlayerManager.isErrorOccurred();
    }

    public Bitmap getWidgetImage() {
        if (mediaPlayerManager != null) {
            return mediaPlayerManager.getWidgetImage();
        }
        return null;
    }

    /**
     * Steps run in order: pause, publish the state, stop the timer (which reports played time),
     * broadcast the idle state, then refresh the notification unforced so the service can leave
     * the foreground. A throw at any step skips the rest; for example, an empty list fails at the
     * idle step and the notification is not refreshed.
     */
    public void pausePlayer() {
        Log.d(TAG, "pausePlayer");
        try {
            mediaPlayerManager.pauseMusic();
            updatePlaybackState(null);
            stopTimer();

            Utils.setCurrentPlayingSongAsIdle(getApplicationContext(), songList.get(songPos).getSongId());

            showNotification(false);
        } catch (Exception e) {
            Log.d(TAG, "pause failed");
        }
    }

    /**
     * Without audio focus nothing changes and no error is raised. The caller still sends its own
     * broadcasts.
     */
    public void resumePlayer() {
        Log.d(TAG, "resumePlayer");
        try {
            if (audioFocus()) {
                mediaPlayerManager.resumeMusic();
                updatePlaybackState(null);
                startTimer();
            }

        } catch (Exception e) {
            Log.d(TAG, "resume failed");
        }
    }

    /**
     * Stats are logged before stopping, because they read the current player's session id. The
     * queue is released in finally, even when stopping or broadcasting the idle state throws.
     */
    private void stopPlayer() {
        Log.d(TAG, "stopPlayer");
        try {
            notifyStreamingTracking();
            mediaPlayerManager.stopMusic();
            updatePlaybackState(null);
            if (songList != null && songList.get(songPos) != null) {
                Utils.setCurrentPlayingSongAsIdle(getApplicationContext(), songList.get(songPos).getSongId());
            }
        } catch (Exception e) {
            Log.d(TAG, "stop failed");
        } finally {
            if (mediaPlayerManager != null) {
                mediaPlayerManager.releaseQueue();
            }
        }
    }

    /**
     * The new position is published right after seeking, so controllers do not extrapolate from
     * the old one.
     */
    public void seek(int position) {
        try {
            mediaPlayerManager.seekTo(position);
            updatePlaybackState(null);
        } catch (Exception e) {
            Log.d(TAG, "seek failed");
        }
    }

    /**
     * Steps back one, wrapping from the first entry to the last. After the new song is handed to
     * the manager, the entry just left (now at songPos + 1) is removed unless it is queued. For
     * example, with 3 songs and songPos 2, it plays index 1 and then drops index 2 if that is not
     * queued. From songPos 0 it wraps to 2, and index 3 is out of range, so nothing is removed.
     */
    public void playPrevious() {
        Log.d(TAG, "Play previous song");
        try {
            songPos--;
            if (songPos < 0) {
                songPos = songList.size() - 1;
            }

            playSong();

            int currentSongPosInQueue = songPos + 1;

            if (currentSongPosInQueue < songList.size() && !songList.get(currentSongPosInQueue).isQueue()) {
                songList.remove(currentSongPosInQueue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts the idle state for the song being left when its index is in range. Shuffle then
     * picks a random unplayed song, while non-shuffle walks forward. A null list returns before
     * anything else.
     */
    public void playNext() {
        Log.d(TAG, "Play next song");
        try {
            if (songList == null) {
                return;
            }

            if (songList.size() > songPos) {
                setCurrentPlayingSongAsIdle(songList.get(songPos).getSongId());
            }

            if (shuffle) {
                handleShuffle();
            } else {
                handleNonShuffle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each attempt rebuilds the unplayed list and picks a random id from it, mapped back to an
     * index. When every song has played, all flags are cleared and any index may be picked. With a
     * single song every draw returns 0, so after three attempts it plays again. An empty list
     * makes nextInt throw, which playNext catches.
     */
    private void handleShuffle() {
        int nextPos = songPos;
        int count = 0;

        while (nextPos == songPos && count < COUNT_RETRY_RAND_SHUFFLE) {
            List<String> notPlayedSong = new ArrayList<>();
            for (SongModel song : songList) {
                if (!song.isPlayed()) {
                    notPlayedSong.add(song.getSongId());
                }
            }
            if (notPlayedSong.isEmpty()) {
                for (SongModel song : songList) {
                    song.setPlayed(false);
                }
                nextPos = rand.nextInt(songList.size());
            } else {
                String songId = notPlayedSong.get(rand.nextInt(notPlayedSong.size()));
                nextPos = getSongPosInQueue(songId);
            }

            ++count;
        }
        songPos = nextPos;
        playSong();
    }

    private void handleNonShuffle() {
        // A queued current song advances normally. A non-queued current song is removed, unless it
        // is the only entry, so the next song slides into the same index. Past the end, songPos
        // wraps to 0. No repeat stops there, and every other mode plays from the start.
        if (getPlayingSong() != null && getPlayingSong().isQueue()) {
            songPos++;
        } else {
            if (songList.size() > 1) {
                // For example, with [A non-queued and current, B, C] and songPos 0, A is removed,
                // B slides to index 0 and B plays.
                songList.remove(songPos);
            }
        }
        if (songPos >= songList.size()) {
            songPos = 0;
            if (replayMode == Config.PLAYBACK.NO_REPEAT) {
                stopPlayer();
                setManualPauseState(true);
                notifyPlayerPaused(true);
            } else {
                playSong();
            }
        } else {
            playSong();
        }
    }

    /**
     * Resources are released while the list still holds the current song, because stopPlayer reads
     * it. The list is cleared only after that, and super.onDestroy runs last.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        releaseResources();
        try {
            songList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mSession != null) {
            mSession.release();
        }

        super.onDestroy();
    }

    /**
     * stopPlayer stops and releases the queue, but the timer is stopped separately here. The
     * manager is destroyed and the notification cancelled in finally, so both happen even when an
     * earlier step throws.
     */
    private void releaseResources() {
        try {
            stopPlayer();
            notifyPlayerPaused(false);
            stopTimer();
            if (mPrepareThread != null) {
                mPrepareThread.interrupt();
                mPrepareThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mediaPlayerManager != null) {
                mediaPlayerManager.destroy();
            }
            Utils.cancelNotification(getApplicationContext());
        }
    }

    /**
     * Toggles shuffle. Switching it on marks every other song unplayed and the current one played,
     * so a fresh shuffle cycle begins without repeating the current song. Switching it off leaves
     * the flags as they are.
     */
    public void setShuffle() {
        setShuffle(!shuffle);
        if (shuffle && songList != null && !songList.isEmpty()) {
            for (int i = 0; i < songList.size(); i++) {
                if (i != songPos) {
                    songList.get(i).setPlayed(false);
                } else {
                    songList.get(i).setPlayed(true);
                }
            }
        }
    }

    public void setShuffle(boolean stateShuffle) {
        shuffle = stateShuffle;
    }

    public boolean getShuffle() {
        return shuffle;
    }

    /**
     * Returns null for an empty list or an out-of-range index, through the caught exception.
     */
    public SongModel getPlayingSong() {
        try {
            return songList.get(getSongPos());
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        return null;
    }

    public String getPlayingSongLyricPath() {
        if (mediaPlayerManager != null && mediaPlayerManager.getCurrentMediaPlayer() != null) {
            return mediaPlayerManager.getCurrentMediaPlayer().getLyricPath();
        }
        return null;
    }

    /**
     * The broadcast is always sent. needNotify refreshes the notification unforced, which lets
     * showForegroundNotification leave the foreground when nothing is playing.
     */
    private void notifyPlayerPaused(boolean needNotify) {
        Intent intent = new Intent();
        intent.setAction(Config.MEDIA_PLAYER_PAUSED);
        sendBroadcast(intent);


        if (needNotify) {
            showNotification(false);
        }
    }

    /**
     * Forces the foreground, because a new song is about to prepare and isPlaying may still be
     * false.
     */
    public void notifyCurrentSongChange() {
        Intent intent = new Intent();
        intent.setAction(Config.MEDIA_PLAYER_SONG_CHANGED);
        sendBroadcast(intent);
        showNotification(true);
    }

    public void notifyCurrentLyricPrepared() {
        Intent intent = new Intent();
        intent.setAction(Config.MEDIA_PLAYER_LYRIC_PREPARED);
        sendBroadcast(intent);
    }

    public void notifyCurrentBitRateLoaded() {
        Intent intent = new Intent();
        intent.setAction(Config.MEDIA_PLAYER_BIT_RATE_LOADED);
        sendBroadcast(intent);
    }

    private void notifyMediaStarted() {
        Intent intent = new Intent();
        intent.setAction(Config.MEDIA_PLAYER_STARTED);
        sendBroadcast(intent);
        showNotification(true);
    }

    private void notifyMediaFocusLoss() {

        Intent intent = new Intent();
        intent.setAction(Config.MEDIA_PLAYER_FOCUS);
        sendBroadcast(intent);
    }

    /**
     * Without a current song the title, artist, ids and progress stay empty or 0. The song id is
     * converted to an int by Utils before it is stored.
     */
    public Bundle getPlaySongInformation() {
        String songName = "";
        String artistName = "";
        int songId = 0;
        int songAlbumId = 0;
        int progress = 0;
        int progressMax = 0;

        if (getPlayingSong() != null) {
            songName = getPlayingSong().getSongName();
            artistName = getPlayingSong().getArtistName();
            songId = Utils.getIntValueString(getPlayingSong().getSongId());
            progress = getCurrentPosition();
            progressMax = getDuration();
        }

        Bundle bundle = new Bundle();
        bundle.putString(KEY_SONG_TITLE, songName);
        bundle.putString(KEY_ARTIST_NAME, artistName);
        bundle.putInt(KEY_SONG_ID, songId);
        bundle.putInt(KEY_ALBUM_ID, songAlbumId);
        bundle.putInt(KEY_PROGRESS, progress);
        bundle.putInt(KEY_PROGRESS_MAX, progressMax);
        bundle.putInt(KEY_LOADING, View.GONE);

        return bundle;
    }

    /**
     * An empty list or a bad index throws here and is only logged, so no notification is posted or
     * updated.
     */
    private void showNotification(boolean forceForeground) {

        try {
            showNotification(songList.get(songPos), forceForeground);
        } catch (Exception e) {
            Log.d(TAG, "Failed to showNotification()");
        }
    }

    /**
     * Builds a custom RemoteViews notification whose tap opens MainActivity with the touched
     * extra. It is ongoing only while playing, so it can be swiped away otherwise, and the delete
     * intent sends the stop action to this service.
     */
    private void showNotification(SongModel song, boolean forceForeground) {
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.putExtra(Config.PLAYBACK_NOTIFICATION_TOUCHED, true);

        // Deriving the request code from the clock gives each post a distinct content
        // PendingIntent. The cast to int only truncates the millisecond count.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.ma_layout_widget_player);
        setListener(remoteViews);

        NotificationCompat.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
           String channelId =  Config.NOTIFICATION_CHANNEL_ID_MUSIC_PLAYER;

            // The channel is created once, with no sound, lights or vibration. Later posts find it
            // and reuse it.
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(channelId, Config.NOTIFICATION_CHANNEL_ID_MUSIC_PLAYER_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(Config.NOTIFICATION_CHANNEL_ID_MUSIC_PLAYER_DESCRIPTION);
                notificationChannel.setSound(null, null);
                notificationChannel.enableLights(false);
                notificationChannel.enableVibration(false);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            builder = new NotificationCompat.Builder(this, channelId);
        } else {
            // Below Android O notification channels do not exist, so the null channel id is not
            // used.
            builder = new NotificationCompat.Builder(this, null);
        }

        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.app_name));
        builder.setSmallIcon(R.mipmap.ic_music_notification_white);
        builder.setContentIntent(pendingIntent);
        builder.setCustomContentView(remoteViews);
        if (isPlaying()) {
            builder.setOngoing(true);
        } else {
            builder.setOngoing(false);
        }

        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setDeleteIntent(getDeleteIntent());
        remoteViews.setViewVisibility(R.id.widget_player_tv_premier, View.GONE);
        remoteViews.setViewVisibility(R.id.widget_player_ll_player_container, View.VISIBLE);
        // Without a song, the notification shows default cover, artist and title strings and an
        // empty progress bar.
        if (song == null) {
            remoteViews.setImageViewResource(R.id.widget_player_iv_cover, R.drawable.widget_player_default_logo);
            remoteViews.setCharSequence(R.id.widget_player_tv_song_artist, "setText", getString(R.string.widget_player_artist_name));
            remoteViews.setCharSequence(R.id.widget_player_tv_song_name, "setText", getString(R.string.widget_player_music_title));
            remoteViews.setProgressBar(R.id.widget_player_pb_time, 100, 0, false);
            showForegroundNotification(builder.build(), forceForeground);
            return;
        }
        remoteViews.setCharSequence(R.id.widget_player_tv_song_artist, "setText", song.getArtistName());
        remoteViews.setCharSequence(R.id.widget_player_tv_song_name, "setText", song.getSongName());
        // The bar max is 100 because getCurrentPlayingPosition returns a percent of the duration.
        remoteViews.setProgressBar(R.id.widget_player_pb_time, 100, getCurrentPlayingPosition(), false);

        Bitmap image = getWidgetImage();
        if (image != null) {
            remoteViews.setImageViewBitmap(R.id.widget_player_iv_cover, image);
        } else {
            // Resource 0 clears the cover when the manager has no widget image.
            remoteViews.setImageViewResource(R.id.widget_player_iv_cover, 0);
        }
        showForegroundNotification(builder.build(), forceForeground);
    }

    /**
     * Dismissing the notification sends the stop action through onStartCommand, so it is subject
     * to the same click gate and voice-search check as the buttons.
     */
    private PendingIntent getDeleteIntent() {
        Intent intent = new Intent(this, MAMusicService.class);
        intent.setAction(Config.ACTION.ACTION_STOP);
        return PendingIntent.getService(this, 0, intent, 0);
    }

    /**
     * synchronized because the timer thread reaches this method through notifyCurrentPlayingSong
     * while main-thread requests also call it, so foreground changes do not interleave.
     */
    private synchronized void showForegroundNotification(Notification notification, boolean forceForeground) {
        try {
            boolean isMediaPlaying = isPlaying();

            // The service stays in the foreground while playing or when forced. Otherwise it
            // leaves the foreground but keeps the notification, and reposts it under the same
            // NOTIFY_ID so it stays visible and can be dismissed.
            if (forceForeground || isMediaPlaying) {
                startForeground(Config.NOTIFY_ID, notification);
            } else {
                stopForeground(false);

                if (notificationManager != null) {
                    notificationManager.notify(Config.NOTIFY_ID, notification);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "showNotification failed");
        }
    }

    /**
     * Each button gets a service PendingIntent with its own action. They all share request code 0,
     * and the differing actions keep the PendingIntents distinct. Play and pause are swapped by
     * isPlaying. A disabled previous or next button sends ACTION_NONE, which onStartCommand only
     * logs.
     */
    private void setListener(RemoteViews remoteViews) {
        Intent dummyIntent = new Intent(this, MAMusicService.class);
        dummyIntent.setAction(Config.ACTION.ACTION_NONE);
        PendingIntent dummyPendingIntent = PendingIntent.getService(this, 0, dummyIntent, 0);

        Intent stopIntent = new Intent(this, MAMusicService.class);
        stopIntent.setAction(Config.ACTION.ACTION_STOP);
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, 0);

        Intent playIntent = new Intent(this, MAMusicService.class);
        playIntent.setAction(Config.ACTION.ACTION_PLAY);
        PendingIntent playPendingIntent = PendingIntent.getService(this, 0, playIntent, 0);

        Intent pauseIntent = new Intent(this, MAMusicService.class);
        pauseIntent.setAction(Config.ACTION.ACTION_PAUSE);
        PendingIntent pausePendingIntent = PendingIntent.getService(this, 0, pauseIntent, 0);

        Intent previousIntent = new Intent(this, MAMusicService.class);
        previousIntent.setAction(Config.ACTION.ACTION_PREVIOUS);
        PendingIntent previousPendingIntent = PendingIntent.getService(this, 0, previousIntent, 0);

        Intent nextIntent = new Intent(this, MAMusicService.class);
        nextIntent.setAction(Config.ACTION.ACTION_NEXT);
        PendingIntent nextPendingIntent = PendingIntent.getService(this, 0, nextIntent, 0);

        remoteViews.setOnClickPendingIntent(R.id.widget_player_bt_stop, stopPendingIntent);
        if (!isPlaying()) {
            remoteViews.setViewVisibility(R.id.widget_player_bt_play, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.widget_player_bt_pause, View.GONE);
            remoteViews.setImageViewResource(R.id.widget_player_bt_play, R.drawable.widget_btn_play);
            remoteViews.setOnClickPendingIntent(R.id.widget_player_bt_play, playPendingIntent);
        } else {
            remoteViews.setViewVisibility(R.id.widget_player_bt_play, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_player_bt_pause, View.VISIBLE);
            remoteViews.setOnClickPendingIntent(R.id.widget_player_bt_pause, pausePendingIntent);
        }
        if (isPreviousSongAvailable()) {
            remoteViews.setImageViewResource(R.id.widget_player_bt_play_prev, R.drawable.widget_btn_prev);
            remoteViews.setOnClickPendingIntent(R.id.widget_player_bt_play_prev, previousPendingIntent);
        } else {
            remoteViews.setImageViewResource(R.id.widget_player_bt_play_prev, R.drawable.widget_btn_prev_disable);
            remoteViews.setOnClickPendingIntent(R.id.widget_player_bt_play_prev, dummyPendingIntent);
        }
        if (isNextSongAvailable()) {
            remoteViews.setImageViewResource(R.id.widget_player_bt_play_next, R.drawable.widget_btn_next);
            remoteViews.setOnClickPendingIntent(R.id.widget_player_bt_play_next, nextPendingIntent);
        } else {
            remoteViews.setImageViewResource(R.id.widget_player_bt_play_next, R.drawable.widget_btn_next_disable);
            remoteViews.setOnClickPendingIntent(R.id.widget_player_bt_play_next, dummyPendingIntent);
        }
    }

    /**
     * The song id is parsed as an int. A non-numeric id throws, which is caught and skips the
     * broadcast. The notification is refreshed in the foreground whether or not broadcasting is
     * allowed.
     */
    public void notifyCurrentPlayingSong() {
        try {
            if (isAllowSendBroadcast) {
                SongModel song = getPlayingSong();
                if (song != null) {
                    Intent intent = new Intent();
                    intent.setAction(Config.ACTION_CURRENT_PLAYING_SONG);
                    intent.putExtra(Config.CURRENT_PLAYING_SONG, Integer.parseInt(song.getSongId()));
                    sendBroadcast(intent);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        showNotification(true);
    }

    public void notifyCurrentPlayingTime() {
        try {
            if (isAllowSendBroadcast) {
                Intent intent = new Intent();
                intent.setAction(Config.ACTION_PLAYING_TIME);
                intent.putExtra(Config.MEDIA_PLAYER_CURRENT_TIME, getCurrentPosition());
                sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only numeric ids are sent; null or non-numeric ids return silently. The broadcast carries a
     * SongState with the idle status.
     */
    private void setCurrentPlayingSongAsIdle(String songId) {
        if (songId == null || !Utils.isIntNumber(songId)) {
            return;
        }

        try {
            Intent setIdleIntent = new Intent();
            setIdleIntent.setAction(Config.ACTION_SEND_SONG_STATE);
            setIdleIntent.putExtra(Config.SONG_STATE, new SongState(Integer.parseInt(songId), Config.STATUS.IDLE));
            sendBroadcast(setIdleIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whole seconds and moves the window start to now, so the remainder is dropped. For
     * example, 61500 ms reports 61, and the 500 ms are not carried into the next window.
     */
    private void updatePlayedTime() {

        try {
            long cur = System.currentTimeMillis();
            long time = cur - startTimePlay;
            startTimePlay = cur;
            sendBroadcastPlayedTime((int) (time / 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A duration of 0 or less, or of 3600000 ms or more, is treated as unusable. The code first
     * re-reads it from the manager, then falls back to mPlayedTime. For example, a stored 0 with a
     * manager duration of 240000 uses 240000. A negative prepare time, such as an end never
     * stamped because no tick saw playback, is clamped to 0. Every path resets the duration and
     * the prepare end, but not mPlayedTime.
     */
    private void notifyStreamingTracking() {
        if (mediaPlayerManager != null && mediaPlayerManager.getCurrentMediaPlayer() != null
                && mediaPlayerManager.getCurrentMediaPlayer().getSessionId() != null) {
            if (mDurationTime <= 0 || mDurationTime >= 3600000L) {
                mDurationTime = getDuration();
            }
            if (mDurationTime <= 0 || mDurationTime >= 3600000L) {
                mDurationTime = mPlayedTime;
            }
            if (mDurationTime > 0 && mPlayedTime > 0) {
                int mpPrepareTime = (int) (mMPPrepareTimeEnd - mMPPrepareTimeStart);
                mpPrepareTime = mpPrepareTime < 0 ? 0 : mpPrepareTime;
                String log = "sessionId: " + mediaPlayerManager.getCurrentMediaPlayer().getSessionId() + ", playedTime: " + String.valueOf(mPlayedTime) + ", prepareTime: " + String.valueOf(mpPrepareTime) + ", durationTime: " + String.valueOf(mDurationTime);
                Log.d("notifyStreaming", "send notifyStreaming with - " + log);

                resetValueNotifyStreaming();
            } else {
                Log.e("notifyStreaming", "duration time = " + mDurationTime + ", played time = " + mPlayedTime);
                resetValueNotifyStreaming();
            }
        } else {
            resetValueNotifyStreaming();
        }
    }

    private void resetValueNotifyStreaming() {
        mDurationTime = 0;
        mMPPrepareTimeEnd = 0;
    }

    /**
     * Lets in-process clients that bind with a non-browser intent call this service directly.
     */
    public class MusicBinder extends Binder {
        public MAMusicService getService() {
            return MAMusicService.this;
        }
    }

    public void setManualPauseState(boolean isPause) {
        isManualPause = isPause;
    }

    public boolean isManualPauseState() {
        return isManualPause;
    }

    /**
     * The song name is added only when the index is valid. The player is paused even when
     * broadcasts are disabled, and the idle state is sent in finally, even if pausing throws.
     */
    public void sendBroadcastStreamError(final int errorMessageId) {
        Log.d(TAG, "onStreamingFailed");
        try {
            if (isAllowSendBroadcast) {
                Intent broadcast = new Intent();
                if (songList != null && songPos >= 0 && songPos < songList.size() &&
                        songList.get(songPos) != null) {
                    broadcast.putExtra("song_name", songList.get(songPos).getSongName());
                }
                broadcast.setAction(Config.MEDIA_PLAYER_STREAM_ERROR);
                broadcast.putExtra(Config.KEY_MEDIA_PLAYER_STREAM_ERROR_MESSAGE_ID, errorMessageId);
                sendBroadcast(broadcast);
            }
            pausePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (songList != null && songPos >= 0 && songPos < songList.size() &&
                    songList.get(songPos) != null) {
                Utils.setCurrentPlayingSongAsIdle(getApplicationContext(), songList.get(songPos).getSongId());
            }
        }
    }

    public void sendBroadcastPlayedTime(final int playedTime) {
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onPrepared");
        try {
            Thread.sleep(500);
        } catch (Exception e) {
            Log.d(TAG, "onPrepared fail");
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return true;
    }

    public boolean isOnlyPremiumSongInQueue() {
        return songList == null || songList.size() <= 0;
    }

    /**
     * Switching this off silences the playing-song, playing-time and stream-error broadcasts.
     * Notification updates continue.
     */
    public void setAllowSendBroadcast(boolean isAllowSendBroadcast) {
        this.isAllowSendBroadcast = isAllowSendBroadcast;
    }

    /**
     * Returns 0 when there is no current player.
     */
    public float getCurrentBuffer() {
        if (getCurrentMediaPlayer() != null) {
            return getCurrentMediaPlayer().getBufferPercent();
        }
        return 0;
    }

    public boolean isNeedResume() {
        return needResume;
    }

    public void needResume(boolean resumeState) {
        needResume = resumeState;
    }

    /**
     * Takes effect only together with needResume(true), at the next onPrepared, which clears both
     * afterwards.
     */
    public void setResumePosition(int position) {
        resumePos = position;
    }

    /**
     * Both availability checks are true for more than one entry, or for a single queued entry.
     * They are false for an empty list, a single non-queued entry, or an index that throws, and
     * the result selects the enabled or disabled button icon.
     */
    public boolean isPreviousSongAvailable() {
        try {
            if (songList.size() > 1 || (songList.size() == 1 && songList.get(songPos).isQueue())) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "isPreviousSongAvailable exception: " + e.getMessage());
            return false;
        }
    }

    public boolean isNextSongAvailable() {
        try {
            if (songList.size() > 1 || (songList.size() == 1 && songList.get(songPos).isQueue())) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "isNextSongAvailable exception: " + e.getMessage());
            return false;
        }
    }

    public void doStop() {
        processStopRequest();
    }

    /**
     * Toggles by the manager's session-style state. Stopped or paused plays, playing pauses, and
     * any other state such as buffering is ignored.
     */
    public void doPlayPause() {
        switch (getMediaPlayerManager().mState) {
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_PAUSED:
                processPlayRequest();
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                processPauseRequest();
                break;
        }
    }

    public void doForward() {
        processNextRequest();
    }

    /**
     * Maps session transport callbacks onto the same process methods as the notification buttons.
     * These calls are not subject to the click gate or the voice-search check in onStartCommand.
     */
    private final class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onStop() {
            Log.d(TAG, "stop. current state=" + mediaPlayerManager.mState);
            processStopRequest();
        }

        @Override
        public void onPlay() {
            Log.d(TAG, "play. current state=" + mediaPlayerManager.mState);
            processPlayRequest();
        }

        @Override
        public void onSeekTo(long position) {
            Log.d(TAG, "onSeekTo:" + position);
        }

        @Override
        public void onPause() {
            Log.d(TAG, "pause. current state=" + mediaPlayerManager.mState);
            processPauseRequest();
        }

        @Override
        public void onSkipToPrevious() {
            Log.d(TAG, "skip to previous. current state=" + mediaPlayerManager.mState);
            processPreviousRequest();
        }

        @Override
        public void onSkipToNext() {
            Log.d(TAG, "skip to next. current state=" + mediaPlayerManager.mState);
            processNextRequest();
        }
    }

}
