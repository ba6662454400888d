// Stand-in for ExoPlayer's SimpleExoPlayer (ExoPlayer 2.7 API as this app calls it); not the real library.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player that renders nothing: prepare fetches the media on a worker thread and reports BUFFERING, then READY
 * (or an error) on the main looper; the position moves on with the clock while ready and playWhenReady is set.
 */
public class SimpleExoPlayer implements ExoPlayer {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    /** Counts prepares and stops, so a fetch that ends after its source was replaced is ignored. */
    private int generation = 0;
    private boolean playWhenReady = false;
    private int playbackState = STATE_IDLE;
    private long durationMs = C.TIME_UNSET;
    /** The position at baseTimeMs. */
    private long basePositionMs = 0;
    private long baseTimeMs = 0;

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /**
     * resetState is ignored here; the library clears its playlist and timeline when it is set.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        int fetch = ++generation;
        if (resetPosition)
            basePositionMs = 0;
        durationMs = C.TIME_UNSET;
        setState(STATE_BUFFERING);
        new Thread(() -> {
            try {
                long duration = mediaSource.load();
                mainHandler.post(() -> {
                    if (fetch == generation) {
                        durationMs = duration;
                        setState(STATE_READY);
                    }
                });
            } catch (IOException e) {
                mainHandler.post(() -> {
                    if (fetch == generation) {
                        setState(STATE_IDLE);
                        for (Player.EventListener listener : listeners)
                            listener.onPlayerError(new ExoPlaybackException(e));
                    }
                });
            }
        }).start();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady)
            return;
        rebase();
        this.playWhenReady = playWhenReady;
        for (Player.EventListener listener : listeners)
            listener.onPlayerStateChanged(playWhenReady, playbackState);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /** Clamped to 0..duration (no upper bound while the duration is unknown). */
    public void seekTo(long positionMs) {
        if (durationMs != C.TIME_UNSET)
            positionMs = Math.min(positionMs, durationMs);
        basePositionMs = Math.max(0, positionMs);
        baseTimeMs = SystemClock.elapsedRealtime();
    }

    public long getCurrentPosition() {
        long position = basePositionMs;
        if (playWhenReady && playbackState == STATE_READY)
            position += SystemClock.elapsedRealtime() - baseTimeMs;
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    /** The sum of an HLS media playlist's segment durations, else C.TIME_UNSET. */
    public long getDuration() {
        return durationMs;
    }

    /**
     * releaseSource is never called, so a fetch in flight runs on and only its result is dropped;
     * the library's stop releases the source.
     */
    public void stop() {
        generation++;
        setState(STATE_IDLE);
    }

    public void release() {
        listeners.clear();
        stop();
    }

    private void setState(int state) {
        if (playbackState == state)
            return;
        rebase();
        playbackState = state;
        for (Player.EventListener listener : listeners)
            listener.onPlayerStateChanged(playWhenReady, state);
    }

    private void rebase() {
        basePositionMs = getCurrentPosition();
        baseTimeMs = SystemClock.elapsedRealtime();
    }
}
