// Stand-in for ExoPlayer's DefaultTrackSelector (ExoPlayer 2.7 API as this app calls it); not the real library.
package com.google.android.exoplayer2.trackselection;

/** Holds the selection factory; this player has no tracks to select from. */
public class DefaultTrackSelector {
    public final TrackSelection.Factory trackSelectionFactory;

    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
    }
}
