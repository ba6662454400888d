/*
 * When double tap is active, every touch goes through a GestureDetector. A single tap reaches
 * PlayerView's own handling only after the detector has ruled out a second tap, and a double tap
 * becomes a 10 s seek. When double tap is inactive, touches go straight to PlayerView.
 */
package com.example.doubletap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * A PlayerView that, once double tap is activated, seeks 10 s back on a double tap in its left half and 10 s
 * forward in its right half. A single tap still shows or hides the controller.
 */
public class DoubleTapPlayerView extends PlayerView {
    private static final long SEEK_STEP_MS = 10000;

    private final GestureDetector gestureDetector;
    private boolean doubleTapActive = false;

    public DoubleTapPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is what makes the detector receive the rest of the
                // gesture; without it, no tap or double tap would be recognised.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // e is the tap's down event, which PlayerView answers by toggling the controller.
                return DoubleTapPlayerView.super.onTouchEvent(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                SimpleExoPlayer player = getPlayer();
                if (player != null) {
                    // Example: on a view 1920 px wide, a tap at x = 500 is left of 960, so the
                    // step is -10000 ms.
                    long step = e.getX() < getWidth() / 2f ? -SEEK_STEP_MS : SEEK_STEP_MS;
                    // The position is clamped to 0 at the start, so 4 s in goes to 0. Near the end
                    // it is clamped to the duration, but only once the duration is known.
                    long position = Math.max(0, player.getCurrentPosition() + step);
                    if (player.getDuration() != C.TIME_UNSET)
                        position = Math.min(position, player.getDuration());
                    player.seekTo(position);
                }
                return true;
            }
        });
    }

    public void activateDoubleTap(boolean active) {
        doubleTapActive = active;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!doubleTapActive)
            return super.onTouchEvent(ev);
        // Every event is handed to the detector while double tap is active, and the detector's
        // answer is returned as whether the event was consumed.
        return gestureDetector.onTouchEvent(ev);
    }
}
