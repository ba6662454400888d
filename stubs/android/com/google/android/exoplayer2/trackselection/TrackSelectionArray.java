// Stand-in for ExoPlayer's TrackSelectionArray (ExoPlayer 2.7 API as this app calls it); not the real library.
package com.google.android.exoplayer2.trackselection;

/** Only a type in Player.EventListener; this player reports no track selections. */
public final class TrackSelectionArray {
}
