/* Stand-in for the ExoPlayer 2.9 media player library (not served here): only what the app calls. */
package com.google.android.exoplayer2;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int DEFAULT_BUFFER_SEGMENT_SIZE = 64 * 1024;
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    private C() {}
}
