/* Stand-in for the ExoPlayer 2.9 media player library (not served here): only what the app calls. */
package com.google.android.exoplayer2.util;

import android.net.Uri;

import com.google.android.exoplayer2.C;

public final class Util {
    private Util() {}

    /** DASH, SmoothStreaming and HLS by the file's extension; anything else is a plain file. */
    public static int inferContentType(Uri uri, String overrideExtension) {
        String name = overrideExtension != null ? "." + overrideExtension : String.valueOf(uri.getLastPathSegment());
        name = name.toLowerCase();
        if (name.endsWith(".mpd")) return C.TYPE_DASH;
        if (name.endsWith(".m3u8")) return C.TYPE_HLS;
        if (name.endsWith(".ism") || name.endsWith(".isml") || name.endsWith(".ism/manifest")) return C.TYPE_SS;
        return C.TYPE_OTHER;
    }
}
