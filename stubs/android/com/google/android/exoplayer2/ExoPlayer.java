// Stand-in for ExoPlayer's ExoPlayer interface (ExoPlayer 2.7 API as this app calls it); not the real library.
package com.google.android.exoplayer2;

/**
 * Empty here, where the library's ExoPlayer declares prepare(MediaSource) and more.
 */
public interface ExoPlayer extends Player {
}
