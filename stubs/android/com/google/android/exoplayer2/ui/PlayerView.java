// Stand-in for ExoPlayer's PlayerView (ExoPlayer 2.7 API as this app calls it); not the real library.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * A black picture frame under a PlaybackControlView (id "exo_controller"). A tap shows or hides the controller;
 * a key press shows it.
 */
public class PlayerView extends FrameLayout {
    private final AspectRatioFrameLayout contentFrame;
    private final PlaybackControlView controller;
    private SimpleExoPlayer player;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Focusable, so key presses reach it (and show the controller) while the controller is hidden.
        setFocusable(true);
        // No surface is added, so video never shows; the library puts a SurfaceView in this frame.
        contentFrame = new AspectRatioFrameLayout(context);
        contentFrame.setBackgroundColor(Color.BLACK);
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        controller = new PlaybackControlView(context);
        controller.setId(getResources().getIdentifier("exo_controller", "id", context.getPackageName()));
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        controller.setPlayer(player);
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public void setResizeMode(int resizeMode) {
        contentFrame.setResizeMode(resizeMode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (player == null || ev.getActionMasked() != MotionEvent.ACTION_DOWN)
            return false;
        if (controller.getVisibility() == VISIBLE)
            controller.hide();
        else
            controller.show();
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (player != null)
            controller.show();
        return super.dispatchKeyEvent(event);
    }
}
