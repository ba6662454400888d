// Stand-in for ExoPlayer's PlaybackControlView (ExoPlayer 2.7 API as this app calls it); not the real library.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.Locale;

/**
 * Inflates the app's layout "exo_playback_control_view" and drives its views by id name: exo_play, exo_pause,
 * exo_rew, exo_ffwd, exo_position, exo_duration and exo_progress (a SeekBar). Hides itself 5 s after it is shown.
 */
public class PlaybackControlView extends FrameLayout {
    private static final int SHOW_TIMEOUT_MS = 5000;
    /**
     * One step both ways; the library rewinds 5 s and fast-forwards 15 s by default.
     */
    private static final int SEEK_STEP_MS = 10000;

    private final View playButton;
    private final View pauseButton;
    private final TextView positionView;
    private final TextView durationView;
    private final SeekBar progressBar;
    private final Runnable hideAction = this::hide;
    private final Runnable updateAction = this::update;
    private SimpleExoPlayer player;

    public PlaybackControlView(Context context) {
        super(context);
        // Needs the app to define this layout, else inflating id 0 throws; the library ships its
        // own.
        LayoutInflater.from(context).inflate(getResources().getIdentifier("exo_playback_control_view", "layout",
                context.getPackageName()), this);
        // A missing id gives null and the calls below throw, where the library skips absent views.
        playButton = find("exo_play");
        pauseButton = find("exo_pause");
        positionView = find("exo_position");
        durationView = find("exo_duration");
        progressBar = find("exo_progress");
        playButton.setOnClickListener(v -> setPlayWhenReady(true));
        pauseButton.setOnClickListener(v -> setPlayWhenReady(false));
        find("exo_rew").setOnClickListener(v -> seekBy(-SEEK_STEP_MS));
        find("exo_ffwd").setOnClickListener(v -> seekBy(SEEK_STEP_MS));
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seeks on each move of the thumb; the library's time bar seeks only when the drag
                // ends.
                if (fromUser && player != null) {
                    player.seekTo(progress);
                    update();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        show();
    }

    /** Shows the controller and restarts its hide timeout. */
    public void show() {
        setVisibility(VISIBLE);
        removeCallbacks(hideAction);
        postDelayed(hideAction, SHOW_TIMEOUT_MS);
        update();
    }

    public void hide() {
        setVisibility(GONE);
        removeCallbacks(hideAction);
        removeCallbacks(updateAction);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touching the controls keeps them up for another timeout.
        removeCallbacks(hideAction);
        postDelayed(hideAction, SHOW_TIMEOUT_MS);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(hideAction);
        removeCallbacks(updateAction);
    }

    private <T extends View> T find(String name) {
        return findViewById(getResources().getIdentifier(name, "id", getContext().getPackageName()));
    }

    private void setPlayWhenReady(boolean playWhenReady) {
        if (player != null)
            player.setPlayWhenReady(playWhenReady);
        update();
    }

    private void seekBy(long offsetMs) {
        if (player != null)
            player.seekTo(player.getCurrentPosition() + offsetMs);
        update();
    }

    /** Refreshes the play/pause buttons and the times once a second while shown. */
    private void update() {
        removeCallbacks(updateAction);
        if (player == null || getVisibility() != VISIBLE)
            return;
        boolean playing = player.getPlayWhenReady();
        playButton.setVisibility(playing ? GONE : VISIBLE);
        pauseButton.setVisibility(playing ? VISIBLE : GONE);
        long position = player.getCurrentPosition();
        long duration = player.getDuration() == C.TIME_UNSET ? 0 : player.getDuration();
        positionView.setText(formatTime(position));
        durationView.setText(formatTime(duration));
        progressBar.setMax((int) duration);
        progressBar.setProgress((int) position);
        postDelayed(updateAction, 1000);
    }

    private static String formatTime(long ms) {
        long seconds = ms / 1000;
        if (seconds >= 3600)
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        // Minutes are unpadded here (0:05), where the library writes 00:05.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
