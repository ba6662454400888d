// Stand-in for ExoPlayer's C (ExoPlayer 2.7 API as this app calls it); not the real library.
package com.google.android.exoplayer2;

public final class C {
    /** A time that is not known, such as the duration of a stream that is not a finite playlist. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int DEFAULT_BUFFER_SEGMENT_SIZE = 64 * 1024;

    private C() {
    }
}
