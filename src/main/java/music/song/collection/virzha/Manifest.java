/*
 * Exposes one custom permission name as the constant permission.C2D_MESSAGE.
 */
package music.song.collection.virzha;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "music.song.collection.virzha.permission.C2D_MESSAGE";
    }
}
