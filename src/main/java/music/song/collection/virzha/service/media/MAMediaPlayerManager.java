package music.song.collection.virzha.service.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import music.song.collection.virzha.R;
import music.song.collection.virzha.model.SongModel;
import music.song.collection.virzha.service.MAMusicService;
import music.song.collection.virzha.service.exo.ExoUtils;

/**
 * Owns the queue of media players for the current song list, with the playing one at the head. It
 * listens to its own players and to audio focus and forwards only the current player's events to
 * the service.
 */
@SuppressWarnings({"FieldCanBeLocal"})
public class MAMediaPlayerManager implements
        MAMediaPlayerListener, BroadcastCallback, AudioManager.OnAudioFocusChangeListener {

    /***
     * this is for onAudioFocusChange information
     */
    public static final int AUDIO_FOCUSED = 2;
    public static final int AUDIO_NO_FOCUS_CAN_DUCK = 1;
    public static final int AUDIO_NO_FOCUS_NO_DUCK = 0;

    /*
     * the audio focus is either a total focus or a focus that duck
     * volume levels for normal and ducked playback
     */
    public static final float VOLUME_DUCK = 0.2f;
    public static final float VOLUME_NORMAL = 1.0f;

    /***
     * Only one media player preparing buffering at a time
     */
    private static final int MAXIMUM_PRE_BUFFERING = 1;

    private static final String TAG = "MAMediaPlayerManager";

    /***
     * AudioManager instance
     * gain the audio focus
     */
    private AudioManager mAudioManager;

    private WifiManager.WifiLock mWifiLock;

    /***
     * WidgetImageSize
     * current used for art player data size only
     */
    private int widgetImageSize;

    /***
     * this queue keeps the media players of the current song list
     * init queue rebuilds it when the playing song is not already buffered
     * release queue empties it and releases every media player
     */
    private Queue<MAMediaPlayer> mediaPlayerQueue;

    /***
     * isPreparing tells the media player queue whether any of the media players is preparing
     * only one is allowed to be prepared at a time
     * when a media player finishes preparing, the next enqueued media player starts preparing
     */
    private boolean isPreparing = false;

    /***
     * ExoPlayer Utility
     */
    private ExoUtils mExoUtils;

    // playback state, one of PlaybackStateCompat's states
    public int mState = PlaybackStateCompat.STATE_NONE;
    // Stays at no focus until a request is granted or a gain is reported.
    private int mAudioFocus = AUDIO_NO_FOCUS_NO_DUCK;

    private MAMusicService service;

    /**************************************************
     *-                   Constructor                -*
     **************************************************/
    public MAMediaPlayerManager(MAMusicService service) {
        Context context = service.getApplicationContext();
        this.service = service;

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        mediaPlayerQueue = new LinkedList<>();
        // Pixel size passed to every player for its widget image.
        widgetImageSize = service.getResources().getDimensionPixelSize(R.dimen.widget_player_size);

        // wifi manager
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Without a WifiManager the lock stays null; acquireWifi and releaseWifi then end in their
        // catch blocks.
        if (wifiManager != null) {
            mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
            // Not reference-counted, so the single release in stopMusic or destroy frees it however
            // many songs acquired it.
            mWifiLock.setReferenceCounted(false);
        }

        mExoUtils = new ExoUtils(context);
    }

    /**************************************************
     *-                 Getter Method                -*
     **************************************************/

    /**
     * current running media player
     * @return
     *   the media player at the head of the queue
     */
    public MAMediaPlayer getCurrentMediaPlayer()
    {
        // The head of the queue is the current player. Null when the queue is empty, which every
        // caller below checks.
        return mediaPlayerQueue.peek();
    }

    /***
     * getDuration for current running media player
     *
     * @return
     *   duration represent by milliseconds
     */
    public int getDuration()
    {
        MAMediaPlayer mediaPlayer = getCurrentMediaPlayer();

        if (mediaPlayer != null)
            return mediaPlayer.getDuration();

        // No player gives a duration of 0.
        return 0;
    }

    public boolean isPlaying()
    {
        MAMediaPlayer mediaPlayer = getCurrentMediaPlayer();

        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public boolean isErrorOccurred()
    {
        MAMediaPlayer mediaPlayer = getCurrentMediaPlayer();

        return mediaPlayer != null && mediaPlayer.isErrorOccurred();
    }

    public int getCurrentPosition()
    {
        MAMediaPlayer mediaPlayer = getCurrentMediaPlayer();

        if (mediaPlayer != null)
            return mediaPlayer.getCurrentPosition();

        return 0;
    }

    public Bitmap getWidgetImage()
    {
        MAMediaPlayer mediaPlayer = getCurrentMediaPlayer();

        if (mediaPlayer != null)
            return mediaPlayer.getWidgetImage();

        return null;
    }

    /**************************************************
     *-                  Setter Method               -*
     **************************************************/

    /**
     * play the media player
     *
     * @param songs
     *   current playing songs
     * @param position
     *   current playing song position
     *
     @param isForceInit
     *   flag for force init queue;
     *   otherwise the queue is only updated when the song is already buffered in it
     */
    public void playSong(List<SongModel> songs, int position, boolean isForceInit)
    {
        // Any exception, including a negative position reaching get, is printed and swallowed,
        // leaving the queue as it was at that point.
        try {

        // A null list or a position past the end returns without changing the queue.
        if (songs == null || position >= songs.size()) return;

        Log.d(TAG, "isForceInit " + isForceInit);

        SongModel song = songs.get(position);
        // An already buffered song keeps its player; a forced init always discards every player
        // and starts a fresh one.
        if (!isForceInit && isPreBufferingExist(song)) {
            Log.d(TAG, "updateQueue");
            updateQueue(songs, position);
        } else {
            Log.d(TAG, "initQueue");
            initQueue(songs, position);
        }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initQueue(List<SongModel> songs, int position)
    {
        releaseQueue();
        // The chosen song plays and up to MAXIMUM_PRE_BUFFERING songs after it are pre-buffered
        // (size 10, position 3 gives 5).
        int maximumQueue = Math.min(songs.size(), position + 1 + MAXIMUM_PRE_BUFFERING);
        Log.e(TAG, "maximum init queue " + maximumQueue);

        for (int i = position; i < maximumQueue; i++)
        {
            if (i == position) playSong(songs.get(i));
            else if (service != null && !service.getShuffle()) prepareSong(songs.get(i));
        }
    }

    private void updateQueue(List<SongModel> songs, int position)
    {
        SongModel playSong = songs.get(position);

        // The queue must not be empty on entry. The caller checked isPreBufferingExist first, so a
        // matching player is reached before the queue runs out.
        do {
            MAMediaPlayer mediaPlayer = mediaPlayerQueue.peek();
            SongModel song = mediaPlayer.getPlaySong();

            if (song.equals(playSong))
            {
                mediaPlayer.setCurrentMediaPlayer(true);
                mediaPlayer.play();
                acquireWifi();
                break;
            }

            // Players queued ahead of the requested song are released until the match is at the
            // head.
            releaseMediaPlayer(mediaPlayerQueue.poll());
        }
        while (!mediaPlayerQueue.isEmpty());

        if (service != null && service.getShuffle()) return;

        int maximumQueue = Math.min(songs.size(), position + 1 + MAXIMUM_PRE_BUFFERING);
        Log.e(TAG, "maximum update queue " + maximumQueue);
        // The queue holds at least the matched player here, so only the songs after the buffered
        // ones are prepared (position 3, queue size 1: start 4, limit 5).
        for (int i = position + mediaPlayerQueue.size(); i < maximumQueue; i++)
            prepareSong(songs.get(i));
    }

    /***
     * release entire media player queue
     * create empty queue if queue previous is null
     */
    public void releaseQueue()
    {
        // A null queue only gets a new empty one, since there is nothing to release.
        if (mediaPlayerQueue == null) {
            mediaPlayerQueue = new LinkedList<>();
            return;
        }

        while (!mediaPlayerQueue.isEmpty()) {
            releaseMediaPlayer(mediaPlayerQueue.poll());
        }
    }

    /***
     * release the resources held by the given media player
     */
    public void releaseMediaPlayer(MAMediaPlayer mediaPlayer)
    {
        if (mediaPlayer != null) {
            mediaPlayer.releaseResources();
        }
    }



    // Compares with SongModel.equals, so a different instance of an equal song counts as buffered.
    private boolean isPreBufferingExist(SongModel song)
    {
        if (mediaPlayerQueue != null && !mediaPlayerQueue.isEmpty())
            for (MAMediaPlayer mediaPlayer : mediaPlayerQueue) {
                if (mediaPlayer.getPlaySong().equals(song)) return true;
            }

        return false;
    }

    /***
     * create a media player for the song, mark it as current and play it
     *
     * @param song
     *   for getting song information to play via media player
     */
    private void playSong(SongModel song)
    {
        // Set before play() so a prepareSong call made while this player loads enqueues without
        // preparing, keeping at most one player preparing.
        isPreparing = true;
        MAMediaPlayer mediaPlayer = new MAMediaPlayer(song, widgetImageSize, this, this);
        mediaPlayer.setCurrentMediaPlayer(true);
        // Added before play() so this player is at the head and findNextMediaPlayer can locate it
        // when its callbacks arrive.
        mediaPlayerQueue.add(mediaPlayer);
        mediaPlayer.play();
        acquireWifi();
    }

    private void prepareSong(SongModel song)
    {
        MAMediaPlayer mediaPlayer = new MAMediaPlayer(song, widgetImageSize, this, this);

        mediaPlayerQueue.add(mediaPlayer);
        // Otherwise the player waits in the queue until the one before it reports onPrepared or
        // onStreamingFailed.
        if (!isPreparing) {
            mediaPlayer.prepare();
        }
    }

    // Matches by identity, not equals. Returns the player right after the given one, or null when
    // it is last or not queued.
    private MAMediaPlayer findNextMediaPlayer(MAMediaPlayer currentMediaPlayer)
    {
        if (mediaPlayerQueue != null && !mediaPlayerQueue.isEmpty()) {
            boolean foundCurrentPlay = false;

            for (MAMediaPlayer mediaPlayer : mediaPlayerQueue) {
                if (foundCurrentPlay) return mediaPlayer;

                if (mediaPlayer == currentMediaPlayer) foundCurrentPlay = true;
            }
        }

        return null;
    }

    // Players are released before ExoUtils because they reach it through getExoUtils().
    public void destroy()
    {
        releaseQueue();

        releaseWifi();
        giveUpAudioFocus();

        if (mExoUtils != null)
            mExoUtils.release();
    }

    /***************************************************
     *-                  Media Method                 -*
     **************************************************/
    public void startMusic()
    {
        // The state is recorded even when no player exists, so focus handling sees the intended
        // state.
        mState = PlaybackStateCompat.STATE_PLAYING;

        MAMediaPlayer mediaPlayer = getCurrentMediaPlayer();

        if (mediaPlayer != null)
            mediaPlayer.start();
    }

    public void pauseMusic()
    {
        mState = PlaybackStateCompat.STATE_PAUSED;

        MAMediaPlayer mediaPlayer = getCurrentMediaPlayer();

        if (mediaPlayer != null)
            mediaPlayer.pause();
    }

    public void resumeMusic()
    {
        mState = PlaybackStateCompat.STATE_PLAYING;

        MAMediaPlayer mediaPlayer = getCurrentMediaPlayer();

        if (mediaPlayer != null)
            mediaPlayer.resume();
    }

    public void stopMusic()
    {
        mState = PlaybackStateCompat.STATE_STOPPED;

        MAMediaPlayer mediaPlayer = getCurrentMediaPlayer();

        if (mediaPlayer != null)
            mediaPlayer.stop();

        releaseWifi();
    }

    public void seekTo(int ms)
    {
        MAMediaPlayer mediaPlayer = getCurrentMediaPlayer();

        if (mediaPlayer != null)
            mediaPlayer.seekTo(ms);
    }

    /**************************************************
     *-                  Listener Method              -*
     **************************************************/
    @Override
    public void onPrepared(MAMediaPlayer mediaPlayer)
    {
        isPreparing = false;
        MAMediaPlayer next = findNextMediaPlayer(mediaPlayer);

        if (next != null) {
            isPreparing = true;
            next.prepare();
        }

        // Only the current player's events reach the service; pre-buffering players stay silent
        // until they become current.
        if (mediaPlayer.isCurrentMediaPlayer() && service != null)
            service.onPrepared(mediaPlayer);
    }

    @Override
    public void onCompletion(MAMediaPlayer mediaPlayer)
    {
        if (mediaPlayer.isCurrentMediaPlayer() && service != null)
            service.onCompletion(mediaPlayer);
    }

    @Override
    public MAMusicService getService()
    {
        return service;
    }

    @Override
    public ExoUtils getExoUtils()
    {
        return mExoUtils;
    }

    @Override
    public void onStreamingFailed(MAMediaPlayer mediaPlayer, MAMediaPlayerError error)
    {
        int errorResId = R.string.player_error_connection_timeout;
        // A failed stream also hands the preparing turn to the next player, so one failure does
        // not stall the rest of the queue.
        isPreparing = false;

        MAMediaPlayer next = findNextMediaPlayer(mediaPlayer);
        if (next != null) {
            isPreparing = true;
            next.prepare();
        }

        if (mediaPlayer.isCurrentMediaPlayer() && service != null) {
            Log.d(TAG, "onStreamingFailed song " + mediaPlayer.getPlaySong().getSongName());

            // these error types are reported as media player errors, the rest as connection timeouts
            switch (error.getType()) {
                case MAMediaPlayerError.APP_ERROR_INITIALIZE_DATA_SOURCE:
                case MAMediaPlayerError.MEDIA_ERROR_TYPE_SOURCE:
                case MAMediaPlayerError.MEDIA_ERROR_TYPE_RENDERER:
                case MAMediaPlayerError.MEDIA_ERROR_TYPE_UNKNOWN:
                    errorResId = R.string.player_error_media_player_error;
                    break;
            }
            service.sendBroadcastStreamError(errorResId);

            if (mediaPlayer.getCurrentPosition() >= 0)
                mediaPlayer.getDuration();
        }
    }

    @Override
    public void onError(MAMediaPlayer mediaPlayer, int what, int extra)
    {
    }


    @Override
    public void notifySongChanged(MAMediaPlayer mediaPlayer)
    {
        if (mediaPlayer.isCurrentMediaPlayer() && service != null) {
            Log.d(TAG, "onSongChanged song " + mediaPlayer.getPlaySong().getSongName());
            service.notifyCurrentSongChange();
        }
    }

    @Override
    public void notifyLyricPrepared(MAMediaPlayer mediaPlayer)
    {
        if (mediaPlayer.isCurrentMediaPlayer() && service != null) {
            Log.d(TAG, "onLyricPrepared song " + mediaPlayer.getPlaySong().getSongName());
            service.notifyCurrentLyricPrepared();
        }
    }

    @Override
    public void notifyBitRateLoaded(MAMediaPlayer mediaPlayer)
    {
        if (mediaPlayer.isCurrentMediaPlayer() && service != null) {
            Log.d(TAG, "onBitRateLoaded song " + mediaPlayer.getPlaySong().getSongName());
            service.notifyCurrentBitRateLoaded();
        }
    }


    /**************************************************
     *-         Audio Manager Listener Method        -*
     **************************************************/
    public void tryToGetAudioFocus()
    {
        Log.d(TAG, "tryToGetAudioFocus");
        try {
            int result = mAudioManager.requestAudioFocus(
                    this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            // Any result other than GRANTED is recorded as no focus.
            mAudioFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? AUDIO_FOCUSED : AUDIO_NO_FOCUS_NO_DUCK;
        }
        catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
        }
    }

    private void giveUpAudioFocus()
    {
        Log.d(TAG, "giveUpAudioFocus");
        try {
            // Focus state changes only when the abandon request is granted.
            if (mAudioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocus = AUDIO_NO_FOCUS_NO_DUCK;
            }
        }
        catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
        }
    }

    public boolean isAudioFocus()
    {
        return mAudioFocus == AUDIO_FOCUSED;
    }

    /**
     * AudioManager.OnAudioFocusChangeListener
     * Called on the listener to notify it the audio focus for this listener has been changed.
     * The focusChange value indicates whether the focus was gained, whether the focus was lost,
     * and whether that loss is transient, or whether the new focus holder will hold it for an
     * unknown amount of time.
     *
     * @param focusChange the audio focus change
     */
    @Override
    public void onAudioFocusChange(int focusChange)
    {
        Log.d(TAG, "onAudioFocusChange: focusChange=" + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mAudioFocus = AUDIO_FOCUSED;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Only the transient can-duck loss allows ducked playback; permanent and plain
                // transient losses both map to no focus.
                final boolean canDuck = (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
                mAudioFocus = canDuck ? AUDIO_NO_FOCUS_CAN_DUCK : AUDIO_NO_FOCUS_NO_DUCK;

                // If canDuck is set, then we can play at low volume.
                if (mState == PlaybackStateCompat.STATE_PLAYING && !canDuck) {
                    Log.d(TAG, "onAudioFocusChange: Get the focus back, can resume playback");
                }
                break;
            default:
                Log.e(TAG, "onAudioFocusChange: Ignoring unsupported focusChange: " + focusChange);
        }

        // Runs for every change, including unsupported ones, so the service always receives the
        // current mAudioFocus value.
        service.audioFocusCallback(mAudioFocus);
    }

    /**************************************************
     *-                 Private  Method              -*
     **************************************************/

    private void acquireWifi()
    {
        try {
            // Acquired each time a song starts playing through playSong or updateQueue.
            mWifiLock.acquire();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void releaseWifi()
    {
        try {
            // Release is attempted only while the lock is held.
            if (mWifiLock.isHeld()) mWifiLock.release();
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }
}
