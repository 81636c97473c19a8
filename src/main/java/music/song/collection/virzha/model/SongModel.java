/*
 * Holds one song's catalogue fields, which have only getters, and per-run flags for queue,
 * temporary queue, played state and an attached native ad. The flags are transient, so Java
 * serialization and Gson skip them, and they start false or null on every new instance.
 */
package music.song.collection.virzha.model;

import com.startapp.android.publish.ads.nativead.NativeAdDetails;

/**
 * One song of res/raw/data.json, read by Gson, with the queue, played and ad state the app sets.
 * Two models with the same id are the same song.
 */
public class SongModel {
    private String songId;
    private String songName;
    private String artistName;
    private String image;
    private String lyricFile;
    private String songFile;

    private transient boolean queue;
    private transient boolean tempQueue;
    private transient boolean played;
    private transient boolean ads;
    private transient NativeAdDetails nativeAd;

    public String getSongId() {
        return songId;
    }

    public String getSongName() {
        return songName;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getImage() {
        return image;
    }

    public String getLyricFile() {
        return lyricFile;
    }

    public String getSongFile() {
        return songFile;
    }

    public boolean isQueue() {
        return queue;
    }

    public void setQueue(boolean queue) {
        this.queue = queue;
    }

    public boolean isTempQueue() {
        return tempQueue;
    }

    public void setTempQueue(boolean tempQueue) {
        this.tempQueue = tempQueue;
    }

    public boolean isPlayed() {
        return played;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    public boolean isAds() {
        return ads;
    }

    public void setAds(boolean ads) {
        this.ads = ads;
    }

    public NativeAdDetails getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAdDetails nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public boolean equals(Object o) {
        // Only songId is compared, so two models that differ in their flags or ad are still equal,
        // and list lookups such as contains or indexOf find a song whatever its current state.
        if (this == o) return true;
        if (!(o instanceof SongModel)) return false;
        String otherId = ((SongModel) o).songId;
        return songId == null ? otherId == null : songId.equals(otherId);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so hash-based sets and maps stay
        // consistent. A null id hashes to 0 and equals only another null id.
        return songId == null ? 0 : songId.hashCode();
    }
}
