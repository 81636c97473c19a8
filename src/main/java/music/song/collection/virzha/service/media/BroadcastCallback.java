/*
 * Callbacks through which a player reports song changes, lyric readiness, bit-rate loading and
 * streaming failures.
 */
package music.song.collection.virzha.service.media;

public interface BroadcastCallback {
    public void notifyLyricPrepared(MAMediaPlayer mp);
    public void notifySongChanged(MAMediaPlayer mp);
    public void notifyBitRateLoaded(MAMediaPlayer mp);
    public void onStreamingFailed(MAMediaPlayer mp, MAMediaPlayerError error);
}
