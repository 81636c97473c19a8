/*
 * Caches one ExtractorMediaSource per URI, each reading through a RawResourceDataSource built on
 * the stored context. A second request for the same URI returns the same source object. Entries
 * stay until removeCache drops one or release clears the whole map.
 */
package music.song.collection.virzha.service.exo;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the media sources of the bundled raw songs and keeps one per URI until it is removed.
 */
public class ExoUtils {
    public static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    private final Context context;
    private final Map<Uri, MediaSource> mediaSources = new HashMap<>();

    public ExoUtils(Context context) {
        this.context = context;
    }

    /**
     * Plain progressive files only, as MAMediaPlayer's fallback; DASH, HLS and SmoothStreaming
     * throw.
     */
    public MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        // inferContentType uses the override extension when one is given and otherwise the URI's
        // path. Any result other than TYPE_OTHER is rejected before the cache is touched.
        int type = Util.inferContentType(uri, overrideExtension);
        if (type != C.TYPE_OTHER) {
            throw new IllegalStateException("Unsupported type: " + type);
        }
        MediaSource mediaSource = mediaSources.get(uri);
        if (mediaSource == null) {
            // The factory lambda builds a new RawResourceDataSource each time the player opens
            // this source; creating the source itself reads nothing.
            mediaSource = new ExtractorMediaSource.Factory(() -> new RawResourceDataSource(context)).createMediaSource(uri);
            mediaSources.put(uri, mediaSource);
        }
        return mediaSource;
    }

    public void removeCache(Uri uri) {
        mediaSources.remove(uri);
    }

    public void release() {
        mediaSources.clear();
    }
}
