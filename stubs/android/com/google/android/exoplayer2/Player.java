// Stand-in for ExoPlayer's Player interface (ExoPlayer 2.7 API as this app calls it); not the real library.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Lacks STATE_ENDED (4 in the library): playback that reaches the duration stays READY here, with
 * its position held at the duration.
 */
public interface Player {
    /** Nothing prepared, stopped, or failed. */
    int STATE_IDLE = 1;
    /** The media is being fetched. */
    int STATE_BUFFERING = 2;
    /** The media was fetched; the position moves on while playWhenReady is true. */
    int STATE_READY = 3;

    /** Called on the main looper. This stand-in calls onPlayerStateChanged and onPlayerError. */
    interface EventListener {
        void onTimelineChanged(Timeline timeline, Object manifest, int reason);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onRepeatModeChanged(int repeatMode);

        void onShuffleModeEnabledChanged(boolean shuffleModeEnabled);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity(int reason);

        void onPlaybackParametersChanged(PlaybackParameters playbackParameters);

        void onSeekProcessed();
    }
}
