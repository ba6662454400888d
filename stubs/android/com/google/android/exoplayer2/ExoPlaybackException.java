// Stand-in for ExoPlayer's ExoPlaybackException (ExoPlayer 2.7 API as this app calls it); not the real library.
package com.google.android.exoplayer2;

import java.io.IOException;

/** A playback failure; its cause is the IOException the media source failed with. */
public final class ExoPlaybackException extends Exception {
    /**
     * Has no type or getSourceException(); the library's exception marks such a cause TYPE_SOURCE.
     */
    ExoPlaybackException(IOException cause) {
        super(cause);
    }
}
