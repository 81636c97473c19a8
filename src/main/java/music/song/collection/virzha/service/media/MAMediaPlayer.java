/*
 * Wraps one ExoPlayer instance for a single song stored as a raw app resource, turning the
 * player's state events into prepare, completion and error calls on two callbacks. A caller calls
 * play() or prepare(); prepare() builds or resets the player, and only the wrapper flagged as
 * current resolves the song's raw resource and hands it to ExoPlayer, which prepares
 * asynchronously. When ExoPlayer first reports READY, onPrepared marks the wrapper prepared,
 * caches the duration and tells the MAMediaPlayerListener. ENDED becomes onCompletion, and player
 * errors are mapped to MAMediaPlayerError objects sent to the BroadcastCallback. The isPrepared
 * and isErrorOccurred flags decide whether play() reloads the source or just rewinds.
 */
package music.song.collection.virzha.service.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.util.Util;

import music.song.collection.virzha.MainApp;
import music.song.collection.virzha.model.SongModel;
import music.song.collection.virzha.service.exo.CustomRenderersFactory;
import music.song.collection.virzha.service.exo.ExoUtils;

@SuppressWarnings("ALL")
public class MAMediaPlayer implements Player.EventListener {

    private static final String TAG = MAMediaPlayer.class.getSimpleName();

    /**
     * Song whose raw audio, lyric file, image name and display name this wrapper uses; fixed at
     * construction.
     */
    private SongModel playSong;
    /**
     * Decoded on the first getWidgetImage() call and kept until releaseResources() clears it.
     */
    private Bitmap widgetImage;
    /**
     * Created lazily by createMediaPlayerIfNeeded() and set back to null by release(), so most
     * methods check it for null before use.
     */
    private SimpleExoPlayer mediaPlayer;
    /**
     * Cached duration in milliseconds, filled by onPrepared and read again by getDuration() while
     * it is zero or at least one hour.
     */
    private int duration = 0;
    private int widgetImageSize;
    /**
     * Only when true does prepare() load a source; other wrappers stop after resetting their
     * player.
     */
    private boolean isCurrentMediaPlayer = false;
    /**
     * Set by onPrepared on the first READY state, cleared at each new prepare and on release;
     * gates the position, buffer and duration getters.
     */
    private boolean isPrepared = false;
    /**
     * Mirrors ExoPlayer's loading flag and is used only in state-change logging.
     */
    private boolean isLoading = true;
    /**
     * Set by onPlayerError; makes play() and prepare() reload the source and makes onCompletion
     * reset instead of notifying the listener.
     */
    private boolean isErrorOccurred = false;

    /**
     * Last source handed to ExoPlayer, built in preparePlayer().
     */
    private MediaSource mediaSource;

    private MAMediaPlayerListener listener;
    private BroadcastCallback broadcastCallback;

    /**
     * fileName holds the android.resource URI string given to preparePlayer() and is the cache key
     * removed in releaseResources(); lyricPath is stored before notifyLyricPrepared so the
     * callback can read it.
     */
    private String sessionId, fileName, lyricPath;

    public SongModel getPlaySong() {
        return this.playSong;
    }

    public String getSessionId() { return sessionId; }

    public String getFileName() {
        return fileName;
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public SimpleExoPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public boolean isCurrentMediaPlayer() {
        return isCurrentMediaPlayer;
    }

    public void setCurrentMediaPlayer(boolean currentMediaPlayer) {
        isCurrentMediaPlayer = currentMediaPlayer;
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    public void setPrepared(boolean prepared) {
        isPrepared = prepared;
    }

    public boolean isErrorOccurred() {
        return isErrorOccurred;
    }

    public void setErrorOccurred(boolean errorOccurred) {
        isErrorOccurred = errorOccurred;
    }

    /**
     * Builds no ExoPlayer yet; the player is created on the first prepare(), which needs a
     * listener whose getService() is non-null.
     */
    public MAMediaPlayer(SongModel playSong, int widgetImageSize, MAMediaPlayerListener listener, BroadcastCallback callback){
        this.playSong = playSong;
        this.widgetImageSize = widgetImageSize;
        this.listener = listener;
        this.broadcastCallback = callback;
        widgetImage = null;
        loadingWidgetImage();

    }
    public boolean isPlaying() {
        try {
            // Reports the requested play state, so this is true while buffering toward playback
            // too, not only while audio is heard.
            return mediaPlayer != null && mediaPlayer.getPlayWhenReady();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public int getBufferPercent() {
        try {
            if (isPrepared && mediaPlayer != null) {
                // Clamped into 0..100 so callers can use it directly as a progress value; 0 is
                // also returned before preparation or when the player is absent.
                int percentage = mediaPlayer.getBufferedPercentage();
                if (percentage < 0) {
                    percentage = 0;
                } else if (percentage > 100) {
                    percentage = 100;
                }
                return percentage;
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        return 0;
    }
    public int getDuration() {
        if (isPrepared) {
            // A cached value of 0, or of one hour (3,600,000 ms) or more, is treated as unsettled
            // and read again; for example 0 cached at prepare time is refreshed once the player
            // knows the length.
            if (duration <= 0 || duration >= 3600 * 1000) {
                duration = getDuration(mediaPlayer);
            }
            return duration;
        }
        return 0;
    }

    @SuppressWarnings("ALL")
    private int getDuration(SimpleExoPlayer mp) {
        int duration = 0;
        if (mp != null) {
            try {
                // ExoPlayer gives a long in milliseconds; negative results are reported as 0
                // below.
                duration = (int) mp.getDuration();
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }

            if (duration < 0) {
                duration = 0;
            }
        }
        return duration;
    }
    public int getCurrentPosition() {
        try {
            if (isPrepared && mediaPlayer != null) {
                // Negative positions are reported as 0.
                int pos = (int) mediaPlayer.getCurrentPosition();
                if (pos < 0) {
                    pos = 0;
                }
                return pos;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }
    public Bitmap getWidgetImage(){
        if (widgetImage== null){
            // Resolves the drawable by the song's image name on first request; the decoded bitmap
            // is then cached.
            int image = MainApp.getInstance().getResources().getIdentifier(playSong.getImage(), "drawable", MainApp.getInstance().getPackageName());
            widgetImage = BitmapFactory.decodeResource(MainApp.getInstance().getResources(), image);
        }

       return widgetImage;
    }


    private void createMediaPlayerIfNeeded() {
        if (mediaPlayer == null) {
            // Without a service there is no context to build renderers from, so no player is made
            // and mediaPlayer stays null.
            if (listener == null || listener.getService() == null) {
                return;
            }
            RenderersFactory rendererFactory = new CustomRenderersFactory(listener.getService().getApplicationContext());

            // Adaptive track selection uses the static bandwidth meter from ExoUtils; the load
            // control below keeps at least 15 s and at most 500 s buffered, starts playback after
            // 2.5 s and resumes after a rebuffer once 5 s are available.
            TrackSelection.Factory trackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(ExoUtils.BANDWIDTH_METER);
            // Create ExoPlayer
            mediaPlayer = ExoPlayerFactory.newSimpleInstance(
                    rendererFactory,
                    new DefaultTrackSelector(trackSelectionFactory),
                    new DefaultLoadControl.Builder()
                            .setAllocator(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE))
                            .setBufferDurationsMs(15 * 1000, 500 * 1000, 2500, 5000)
                            .createDefaultLoadControl());

            // Registers this wrapper so state changes and errors reach onPlayerStateChanged and
            // onPlayerError.
            mediaPlayer.addListener(this);
            // Preparing must not start sound by itself; start() or resume() switches playback on.
            mediaPlayer.setPlayWhenReady(false);

        } else {
            try {

                // An existing player is reused after stop(true), which drops its current source
                // and position so a new one can be prepared.
                mediaPlayer.stop(true);
            } catch (Exception e) {

                e.printStackTrace();
                // If stopping fails the old player is abandoned and the recursive call, now seeing
                // null, builds a fresh one.
                mediaPlayer = null;
                createMediaPlayerIfNeeded();
            }
        }
    }
    public void play() {
        Log.d(TAG, "Play song " + this.playSong.getSongName());
        try {
            if (broadcastCallback != null) {
                // Sent before any loading so listeners switch to the new song even if preparation
                // later fails.
                broadcastCallback.notifySongChanged(this);
            }

            // A fresh or failed wrapper reloads its source; READY will later call onPrepared.
            if (!isPrepared || isErrorOccurred) {
                prepare();
            } else {
                // An already prepared player emits no new READY, so it is rewound and onPrepared
                // is called directly; seekTo(0) counts as completion when the duration is under
                // 500 ms.
                if (getCurrentPosition() > 0) {
                    seekTo(0);
                }
                onPrepared(mediaPlayer);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Play failed");
            ex.printStackTrace();
        }
    }

    public void prepare() {
        // Already prepared without error: only repeat the prepared notification.
        if (isPrepared && !isErrorOccurred) {
            onPrepared(mediaPlayer);
            return;
        }
        Log.d(TAG, "Prepare song " + playSong.getSongName());
        // Flags are cleared before the player is reset so READY from the new source triggers
        // onPrepared again.
        isErrorOccurred = false;
        isPrepared = false;
        createMediaPlayerIfNeeded();

        try {

            // Non-current wrappers still get their player reset above but load nothing.
            if (!isCurrentMediaPlayer) {
                return;
            }
            // This URI string serves as file name and cache key; the audio itself is opened by
            // resource id inside preparePlayer().
            String filePath = "android.resource://"+ MainApp.getInstance().getPackageName()+ "/raw/"+ playSong.getSongFile();
            //check if raw file = 0 , step to the next
            int resourceId = MainApp.getInstance().getResources().getIdentifier(playSong.getSongFile() , "raw", MainApp.getInstance().getPackageName());
            Log.d(TAG,"SONG FILE " + filePath);
            // An id of 0 means no raw resource has that name; the service is asked to move to the
            // next song and this wrapper stays unprepared.
            if (resourceId == 0){
                //try to next
                if(listener !=null && listener.getService()!=null)
                    listener.getService().doForward();

            }else{
                Log.d(TAG,"LYRIC FILE " + playSong.getLyricFile());
                preparePlayer(filePath, playSong.getLyricFile());
            }

        } catch (Exception ex) {
            // Failures here are reported as a data-source initialisation error rather than thrown.
            Log.e(TAG, "Error setting data source", ex);
            if (broadcastCallback != null) {
                MAMediaPlayerError error = new MAMediaPlayerError(MAMediaPlayerError.APP_ERROR_INITIALIZE_DATA_SOURCE);
                broadcastCallback.onStreamingFailed(this, error);
            }
        }
    }


    /**
     * The audio is always located from playSong's raw resource name; the fileName argument is
     * stored for cache removal and logging.
     */
    public void preparePlayer(String fileName, String lyricPath) {
        this.fileName = fileName;
        Log.d("TEST","fileName " + fileName);

        this.lyricPath = lyricPath;
        if (broadcastCallback != null) {
            // Called before loading the audio, so lyrics become available even if the audio then
            // fails.
            broadcastCallback.notifyLyricPrepared(this);
        }
        try {
            Log.d(TAG, "Prepare song: " + fileName);
            int id = MainApp.getInstance().getResources().getIdentifier(playSong.getSongFile(), "raw", MainApp.getInstance().getPackageName());
            DataSpec d = new DataSpec(RawResourceDataSource.buildRawResourceUri(id));

            RawResourceDataSource r = new RawResourceDataSource(MainApp.getInstance());

            // The data source is opened only to obtain its URI for the media source and closed
            // again at once; a resource that cannot be opened throws here and is reported below.
            r.open(d);

            mediaSource = buildMediaSource( r.getUri(), null);
            r.close();

            // Preparation runs asynchronously; success arrives later as a READY state, failure as
            // onPlayerError.
            mediaPlayer.prepare(mediaSource);
        } catch (Exception ex) {
            // Synchronous failures, including unsupported content types from buildMediaSource, are
            // reported as prepare failures.
            Log.e(TAG, "Prepare song fail: " + fileName);
            if (broadcastCallback != null) {
                MAMediaPlayerError error = new MAMediaPlayerError(MAMediaPlayerError.NETWORK_ERROR_PREPARE_FAILED);
                broadcastCallback.onStreamingFailed(this, error);
            }
        }
    }
    public void start() {
        if (mediaPlayer!=null){
            // start() and resume() both only set playWhenReady; playback begins once the player is
            // ready.
            mediaPlayer.setPlayWhenReady(true);
        }
    }

    public void pause(){
        if (mediaPlayer!=null){
            mediaPlayer.setPlayWhenReady(false);
        }
    }

    public void resume(){
        if (mediaPlayer!=null){
            mediaPlayer.setPlayWhenReady(true);
        }
    }

    public void seekTo(int seekTo){
        int duration = getDuration();
        // A target within 500 ms of the end finishes the song instead of seeking; for example
        // duration 180000 and seekTo 179700 give a gap of 300, so onCompletion runs.
        if (duration > 0 && Math.abs(duration - seekTo) < 500) {
            onCompletion(mediaPlayer);
            return;
        }
        // Seeks inside the current window.
        if (mediaPlayer!=null)
            mediaPlayer.seekTo(mediaPlayer.getCurrentWindowIndex(), seekTo);
    }
    public void stop(){
        // Stops without resetting, unlike reset(), which also drops the source and position.
        if (mediaPlayer!=null)
            mediaPlayer.stop();
    }

    public void reset() {
        try {
            if (mediaPlayer != null) {
                // Exceptions are logged so callers can reset during teardown without handling
                // them.
                mediaPlayer.stop(true);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Reset failed");
            ex.printStackTrace();
        }
    }

    /**
     * mediaPlayer is nulled and isPrepared cleared in finally even if release throws, so a later
     * prepare() always builds a new player.
     */
    public void release() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop(true);
                mediaPlayer.release();
            }
        } catch (Exception ex) {
            Log.e(TAG, "Release failed");
            ex.printStackTrace();
        } finally {
            mediaPlayer = null;
            isPrepared = false;
        }
    }

    /*
    * Release also cached data
    */
    public void releaseResources() {
        this.release();
        // The cache entry is keyed by the URI string from the last preparePlayer(); skipped when
        // nothing was prepared or the listener is gone.
        if (!TextUtils.isEmpty(fileName)
                && listener != null
                && listener.getExoUtils() != null) {
            listener.getExoUtils().removeCache(Uri.parse(fileName));
        }
        widgetImage = null;
        // Dropping listener and callback stops further notifications; createMediaPlayerIfNeeded()
        // builds no new player after this.
        listener = null;
        broadcastCallback = null;
    }

    public void setVolume(float volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume);
        }
    }


    private void loadingWidgetImage() {

    }


    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        this.isLoading = isLoading;
    }

    @SuppressWarnings("ALL")
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The state name is used only for logging.
        String stateString = "UNKNOWN";
        if (playbackState == Player.STATE_IDLE) {
            stateString = "IDLE";
        } else if (playbackState == Player.STATE_BUFFERING) {
            stateString = "BUFFERING";
        } else if (playbackState == Player.STATE_READY) {
            stateString = "READY";
        } else if (playbackState == Player.STATE_ENDED) {
            stateString = "ENDED";
        }
        Log.d(TAG, (isCurrentMediaPlayer ? "(*) " : "") + "onPlayerStateChanged " + getPlaySong().getSongName()
                + "\n- playbackState=" + stateString + " playWhenReady=" + playWhenReady
                + "\n- isLoading=" + isLoading + " bufferPercentage=" + getBufferPercent());
        if (playbackState == Player.STATE_READY) {
            // Only the first READY after a prepare counts; later READY states after buffering or
            // seeking are ignored because isPrepared is already true.
            if (!isPrepared) {

                onPrepared(mediaPlayer);
            }
        } else if (playbackState == Player.STATE_ENDED) {
            // ENDED is routed through onCompletion, which either notifies the listener or resets
            // after an error.
            onCompletion(mediaPlayer);
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        int duration = getDuration();
        int currentPosition = getCurrentPosition();
        // Errors within 500 ms of the end are treated as the song finishing; for example duration
        // 200000 at position 199800 gives a gap of 200. Both values are 0 when unprepared, so the
        // check is skipped then.
        if (duration > 0 && Math.abs(duration - currentPosition) < 500) {
            onCompletion(mediaPlayer);
            return;
        }
        // Flagged before reporting so the next play() or prepare() reloads the source.
        isErrorOccurred = true;
        onError(error);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onSeekProcessed() {
    }

    private void onPrepared(SimpleExoPlayer mp) {
        try {
            Log.d(TAG, (isCurrentMediaPlayer ? "(*) " : "") + "onPrepared song " + getPlaySong().getSongName());
            // Set first so the prepared-only getters already work when the listener queries this
            // wrapper.
            isPrepared = true;

            // Read straight from the player, bypassing the prepared check and the one-hour rule of
            // the public getDuration().
            duration = getDuration(mp);
            Log.d(TAG,"Duration = " + duration);
            Log.d(TAG,"Buffer = " + mp.getBufferedPercentage());
            if (listener != null) {
                listener.onPrepared(this);
            }
        } catch (Exception e) {
            // Errors are logged only, so a failing listener does not propagate out of the player
            // callback.
            Log.e(TAG, e.getMessage());
        }
    }

    private void onCompletion(SimpleExoPlayer mp) {
        Log.d(TAG, (isCurrentMediaPlayer ? "(*) " : "") + "onCompletion song " + getPlaySong().getSongName());
        // After an error the player is reset and the listener is not told of completion.
        if (isErrorOccurred) {
            reset();
        } else {
            if (listener != null) {
                listener.onCompletion(this);
            }
        }
    }

    /**
     * Public, so an error can also be pushed from outside; the result goes only to the
     * BroadcastCallback, not to the listener's onError.
     */
    public void onError(ExoPlaybackException error) {
        MAMediaPlayerError playerError = readException(error);
        if (broadcastCallback != null) {
            broadcastCallback.onStreamingFailed(this, playerError);
        }
    }

    private MAMediaPlayerError readException(ExoPlaybackException error) {
        MAMediaPlayerError playerError;
        // Dispatches on the ExoPlaybackException type; each branch reads the matching cause.
        switch (error.type) {
            case ExoPlaybackException.TYPE_SOURCE:
                playerError = readSourceException(error.getSourceException());
                break;
            case ExoPlaybackException.TYPE_RENDERER:
                playerError = readRendererException(error.getRendererException());
                break;
            case ExoPlaybackException.TYPE_UNEXPECTED:
                playerError = readUnexpectedException(error.getUnexpectedException());
                break;
            default:
                playerError = new MAMediaPlayerError(MAMediaPlayerError.MEDIA_ERROR_TYPE_UNKNOWN);
                break;
        }
        return playerError;
    }
    private MAMediaPlayerError readSourceException(Exception ex) {
        String errorName = null;
        String errorDesc = null;
        if (ex != null) {
            // The exception's simple class name becomes the error name and its message the
            // description.
            errorName = ex.getClass().getSimpleName();
            errorDesc = ex.getMessage();
        }
        // A null cause, or an anonymous class whose simple name is empty, yields the fixed unknown
        // error.
        if (TextUtils.isEmpty(errorName)) {
            return new MAMediaPlayerError(MAMediaPlayerError.MEDIA_ERROR_TYPE_UNKNOWN);
        }
        return new MAMediaPlayerError(MAMediaPlayerError.MEDIA_ERROR_TYPE_SOURCE, errorName, errorDesc);
    }

    private MAMediaPlayerError readRendererException(Exception ex) {
        String errorName = null;
        String errorDesc = null;
        if (ex != null) {
            errorName = ex.getClass().getSimpleName();
            // Decoder initialisation failures get a readable description; all other renderer
            // exceptions share a generic one.
            if (ex instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) ex;
                // A null decoder name means no usable decoder was found, so the cause and the
                // secure flag tell why; a non-null name means a decoder was found but could not be
                // created.
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorDesc = "Unable to query device decoders";
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorDesc =
                                "This device does not provide a secure decoder for " + decoderInitializationException.mimeType;
                    } else {

                        errorDesc = "This device does not provide a decoder for " + decoderInitializationException.mimeType;
                    }
                } else {

                    errorDesc = "Unable to instantiate decoder " + decoderInitializationException.decoderName;
                }
            } else {

                errorDesc = "Playback failed";
            }
        }
        if (TextUtils.isEmpty(errorName)) {
            return new MAMediaPlayerError(MAMediaPlayerError.MEDIA_ERROR_TYPE_UNKNOWN);
        }
        return new MAMediaPlayerError(MAMediaPlayerError.MEDIA_ERROR_TYPE_RENDERER, errorName, errorDesc);
    }

    private MAMediaPlayerError readUnexpectedException(Exception ex) {
        String errorName = null;
        String errorDesc = null;
        if (ex != null) {
            // Same naming as source errors, tagged as unexpected.
            errorName = ex.getClass().getSimpleName();
            errorDesc = ex.getMessage();
        }
        if (TextUtils.isEmpty(errorName)) {
            return new MAMediaPlayerError(MAMediaPlayerError.MEDIA_ERROR_TYPE_UNKNOWN);
        }
        return new MAMediaPlayerError(MAMediaPlayerError.MEDIA_ERROR_TYPE_UNEXPECTED, errorName, errorDesc);
    }

    private MediaSource buildMediaSource(Uri uri, @Nullable String overrideExtension) {
        // The listener's ExoUtils builder is preferred; the fallback handles only progressive
        // content and throws for other inferred types, which preparePlayer reports as a prepare
        // failure.
        if (listener != null && listener.getExoUtils() != null) {
            return listener.getExoUtils().buildMediaSource(uri, overrideExtension);
        }
        int type = Util.inferContentType(uri, overrideExtension);
        switch (type) {
            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(null).createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }
}
