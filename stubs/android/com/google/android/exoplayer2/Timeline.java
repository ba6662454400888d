// Stand-in for ExoPlayer's Timeline (ExoPlayer 2.7 API as this app calls it); not the real library.
package com.google.android.exoplayer2;

/** Only a type in Player.EventListener; this player reports no timeline. */
public final class Timeline {
}
