// Stand-in for ExoPlayer's ExoPlayerFactory (ExoPlayer 2.7 API as this app calls it); not the real library.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    /** The renderers, track selection and buffering settings are not used: this player renders nothing. */
    public static SimpleExoPlayer newSimpleInstance(DefaultRenderersFactory renderersFactory, DefaultTrackSelector trackSelector,
                                                    DefaultLoadControl loadControl) {
        return new SimpleExoPlayer();
    }
}
