// Stand-in for ExoPlayer's AdaptiveTrackSelection (ExoPlayer 2.7 API as this app calls it); not the real library.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection {
    private AdaptiveTrackSelection() {
    }

    /** Holds the bandwidth meter an adaptive selection would follow. */
    public static final class Factory implements TrackSelection.Factory {
        public final DefaultBandwidthMeter bandwidthMeter;

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }
    }
}
