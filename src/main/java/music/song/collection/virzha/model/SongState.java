package music.song.collection.virzha.model;

import java.io.Serializable;

/**
 * A song's id and its Config.STATUS, sent as an Intent extra.
 */
public class SongState implements Serializable {
    private final int songId;
    private final int state;

    public SongState(int songId, int state) {
        this.songId = songId;
        this.state = state;
    }
}
