// Stand-in for ExoPlayer's HlsMediaSource (ExoPlayer 2.7 API as this app calls it); not the real library.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/** Fetches the playlist at the URI; segments are not fetched. */
public final class HlsMediaSource implements MediaSource {
    private final Uri uri;
    private final DefaultDataSourceFactory dataSourceFactory;
    private volatile HttpURLConnection connection;

    private HlsMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /** The duration is the sum of the #EXTINF lines when the body is an HLS playlist, else C.TIME_UNSET. */
    @Override
    public long load() throws IOException {
        connection = dataSourceFactory.open(uri);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            String line = reader.readLine();
            if (line == null || !line.startsWith("#EXTM3U"))
                return C.TIME_UNSET;
            double seconds = 0;
            boolean segments = false;
            while ((line = reader.readLine()) != null) {
                if (!line.startsWith("#EXTINF:"))
                    continue;
                int comma = line.indexOf(',');
                try {
                    seconds += Double.parseDouble(line.substring(8, comma < 0 ? line.length() : comma).trim());
                } catch (NumberFormatException e) {
                    throw new IOException("Malformed playlist line: " + line, e);
                }
                segments = true;
            }
            // A master playlist has no #EXTINF lines and gives C.TIME_UNSET here, where the
            // library would fetch a variant playlist for the duration.
            return segments ? (long) (seconds * 1000) : C.TIME_UNSET;
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public void releaseSource() {
        HttpURLConnection current = connection;
        if (current != null)
            current.disconnect();
    }

    public static final class Factory {
        private final DefaultDataSourceFactory dataSourceFactory;
        /** Kept as given: this stand-in never fetches segments, so it always prepares from the playlist alone. */
        private boolean allowChunklessPreparation = false;

        public Factory(DefaultDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setAllowChunklessPreparation(boolean allowChunklessPreparation) {
            this.allowChunklessPreparation = allowChunklessPreparation;
            return this;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri, dataSourceFactory);
        }
    }
}
