// Stand-in for ExoPlayer's TrackGroupArray (ExoPlayer 2.7 API as this app calls it); not the real library.
package com.google.android.exoplayer2.source;

/** Only a type in Player.EventListener; this player reports no tracks. */
public final class TrackGroupArray {
}
