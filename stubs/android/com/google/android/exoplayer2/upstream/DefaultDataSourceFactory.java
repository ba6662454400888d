// Stand-in for ExoPlayer's DefaultDataSourceFactory (ExoPlayer 2.7 API as this app calls it); not the real library.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultDataSourceFactory {
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    /** Opens the URI over HTTP with this factory's User-Agent; a status of 400 or above throws. */
    public HttpURLConnection open(Uri uri) throws IOException {
        // Only http(s): other schemes fail the cast, while the library also reads files, assets
        // and content URIs.
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        int code = connection.getResponseCode();
        if (code >= 400) {
            connection.disconnect();
            throw new HttpDataSource.InvalidResponseCodeException(code);
        }
        return connection;
    }
}
