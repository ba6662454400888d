// Stand-in for ExoPlayer's HttpDataSource (ExoPlayer 2.7 API as this app calls it); not the real library.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface HttpDataSource {
    /** The server answered with an HTTP status of 400 or above. */
    final class InvalidResponseCodeException extends IOException {
        /**
         * The only detail kept; the library's exception also holds headerFields and dataSpec.
         */
        public final int responseCode;

        public InvalidResponseCodeException(int responseCode) {
            super("Response code: " + responseCode);
            this.responseCode = responseCode;
        }
    }
}
