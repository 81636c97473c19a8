package music.song.collection.virzha.service.exo;

import android.content.Context;

import com.google.android.exoplayer2.RenderersFactory;

/**
 * The renderers MAMediaPlayer hands to the player factory.
 */
public class CustomRenderersFactory implements RenderersFactory {
    private final Context context;

    public CustomRenderersFactory(Context context) {
        this.context = context;
    }
}
