/* Stand-in for the ExoPlayer 2.9 media player library (not served here): only what the app calls. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A plain media file; this stand-in reads WAV files and learns their length from the header. */
public final class ExtractorMediaSource implements MediaSource {

    /**
     * Unlike ExoPlayer's extractor source, which loads on its playback thread and handles many
     * containers, this reads the whole resource synchronously through the data source and accepts
     * only WAV. The duration comes from the data chunk size divided by the fmt byte rate.
     */
    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, dataSourceFactory);
        }
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    private ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /** Opens the media through its data source and returns its duration in ms. */
    public long readDurationMs() throws IOException {
        if (dataSourceFactory == null) throw new IOException("No data source for " + uri);
        DataSource dataSource = dataSourceFactory.createDataSource();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            dataSource.open(new DataSpec(uri));
            byte[] buffer = new byte[4096];
            for (int read; (read = dataSource.read(buffer, 0, buffer.length)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
        } finally {
            dataSource.close();
        }
        ByteBuffer wav = ByteBuffer.wrap(bytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        if (wav.remaining() < 12 || wav.getInt(0) != 0x46464952 || wav.getInt(8) != 0x45564157) {
            throw new IOException("Not a WAV file: " + uri);
        }
        long byteRate = 0;
        for (int chunk = 12; chunk + 8 <= wav.limit(); chunk += 8 + ((wav.getInt(chunk + 4) + 1) & ~1)) {
            int id = wav.getInt(chunk);
            if (id == 0x20746d66 && chunk + 16 <= wav.limit()) { // "fmt "
                byteRate = wav.getInt(chunk + 16) & 0xffffffffL;
            } else if (id == 0x61746164 && byteRate > 0) { // "data"
                return (wav.getInt(chunk + 4) & 0xffffffffL) * 1000 / byteRate;
            }
        }
        throw new IOException("No audio data in " + uri);
    }
}
