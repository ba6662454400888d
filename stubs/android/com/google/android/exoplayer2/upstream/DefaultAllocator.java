// Stand-in for ExoPlayer's DefaultAllocator (ExoPlayer 2.7 API as this app calls it); not the real library.
package com.google.android.exoplayer2.upstream;

/** Holds the allocation settings; this player allocates no media buffers. */
public final class DefaultAllocator {
    public final boolean trimOnReset;
    public final int individualAllocationSize;

    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
        this.trimOnReset = trimOnReset;
        this.individualAllocationSize = individualAllocationSize;
    }
}
