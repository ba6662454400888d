// Stand-in for ExoPlayer's DefaultBandwidthMeter (ExoPlayer 2.7 API as this app calls it); not the real library.
package com.google.android.exoplayer2.upstream;

/** Only handed to AdaptiveTrackSelection.Factory; this player measures no bandwidth. */
public final class DefaultBandwidthMeter {
}
