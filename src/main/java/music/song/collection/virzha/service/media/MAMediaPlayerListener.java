package music.song.collection.virzha.service.media;

import music.song.collection.virzha.service.MAMusicService;
import music.song.collection.virzha.service.exo.ExoUtils;

/**
 * Owner of an MAMediaPlayer. It receives prepared and completion events and supplies the service
 * and ExoUtils the player depends on.
 */
public interface MAMediaPlayerListener {

    /**
     * Called whenever a single song completed
     *
     */
    void onCompletion(MAMediaPlayer mp);

    /**
     * Called when something went wrong (from media playback) along with
     * corresponding error id.
     *
     */
    void onError(MAMediaPlayer mp, int errorId, int errorStringId);

    /**
     * Called when player prepare completed
     *
     */
    void onPrepared(MAMediaPlayer mp);

    /**
     * When this returns null, no ExoPlayer is created.
     */
    MAMusicService getService();

    ExoUtils getExoUtils();

}
