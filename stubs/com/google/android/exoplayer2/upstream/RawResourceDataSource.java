/* Stand-in for the ExoPlayer 2.9 media player library (not served here): only what the app calls. */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Reads a raw resource named by a rawresource:///id URI. */
public final class RawResourceDataSource implements DataSource {
    /**
     * Unlike ExoPlayer, open always reads from the resource's start, with no offset or length, and
     * returns available() rather than the resource's full length.
     */
    public static final String RAW_RESOURCE_SCHEME = "rawresource";

    public static class RawResourceDataSourceException extends IOException {
        public RawResourceDataSourceException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private final Resources resources;
    private Uri uri;
    private InputStream inputStream;

    public RawResourceDataSource(Context context) {
        this.resources = context.getResources();
    }

    public static Uri buildRawResourceUri(int rawResourceId) {
        return Uri.parse(RAW_RESOURCE_SCHEME + ":///" + rawResourceId);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        try {
            int id = Integer.parseInt(uri.getLastPathSegment());
            inputStream = resources.openRawResource(id);
        } catch (RuntimeException e) {
            throw new RawResourceDataSourceException("Cannot open " + uri, e);
        }
        return inputStream.available();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return inputStream.read(buffer, offset, length);
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        if (inputStream != null) inputStream.close();
        inputStream = null;
    }
}
