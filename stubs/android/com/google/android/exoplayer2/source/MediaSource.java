// Stand-in for ExoPlayer's MediaSource (ExoPlayer 2.7 API as this app calls it); not the real library.
package com.google.android.exoplayer2.source;

import java.io.IOException;

/**
 * load() is not in the library, whose sources are prepared through prepareSource and createPeriod.
 */
public interface MediaSource {
    /** Fetches the media on the calling (worker) thread; returns its duration in ms or C.TIME_UNSET. */
    long load() throws IOException;

    /** Aborts a fetch in progress. */
    void releaseSource();
}
