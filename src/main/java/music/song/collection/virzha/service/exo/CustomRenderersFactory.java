package music.song.collection.virzha.service.exo;

import android.content.Context;

import com.google.android.exoplayer2.RenderersFactory;

/**
 * The renderers MAMediaPlayer hands to the player factory; the player library's defaults serve.
 */
public class CustomRenderersFactory implements RenderersFactory {

    public CustomRenderersFactory(Context context) {
    }
}
