// Stand-in for ExoPlayer's TrackSelection (ExoPlayer 2.7 API as this app calls it); not the real library.
package com.google.android.exoplayer2.trackselection;

/**
 * Its Factory declares no createTrackSelection here, unlike the library's.
 */
public interface TrackSelection {
    /** Makes track selections; this player has no tracks to select from. */
    interface Factory {
    }
}
