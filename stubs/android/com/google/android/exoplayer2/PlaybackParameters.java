// Stand-in for ExoPlayer's PlaybackParameters (ExoPlayer 2.7 API as this app calls it); not the real library.
package com.google.android.exoplayer2;

/** Only a type in Player.EventListener; this player has no speed or pitch to report. */
public final class PlaybackParameters {
}
