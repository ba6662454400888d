/*
 * Plays a film or a serial episode with ExoPlayer over HLS, with controls for stepping episodes,
 * zoom, quality, rotation and download. onCreate reads the start episode from the extras, builds
 * the player and its load control, wires the buttons and finally calls play. play resolves the
 * current season and episode from the static fullFilmPage and passes the title and the quality map
 * to setData. setData is the single place that picks a quality and rebuilds the media source, so
 * episode moves and quality changes both go through it. finish posts the position reached and
 * returns it to the caller.
 */
package by.evrodor.movies.Video;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import by.evrodor.movies.API;
import by.evrodor.movies.App;
import by.evrodor.movies.R;
import by.evrodor.movies.Services.DownloadData;
import by.evrodor.movies.Services.FFMPEGDownloadServive;

import com.example.doubletap.DoubleTapPlayerView;
import com.example.movieclasses.Classes.FullFilmPage;
import com.example.movieclasses.Classes.Qualities;
import com.example.movieclasses.Classes.Serial;
import com.example.movieclasses.Constants;
import com.example.movieclasses.TVUtils;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Film and episode player. The page comes through the static fullFilmPage; the extras "seazon",
 * "seria" and "time" (seconds) pick the episode and the start position. On leaving, the position
 * is posted to the history and returned as "sezon", "seria" and "last_time" (seconds).
 */
public class VideoActivity extends AppCompatActivity {
    /**
     * Static, so the caller must set it before starting the activity; onCreate reads it at once,
     * and play, moveEpisode and finish use it later.
     */
    public static FullFilmPage fullFilmPage;

    /**
     * The key into the current files map. It stays null until the first setData and is then kept
     * across episodes, so the next episode keeps the same quality when it has it.
     */
    private String quality = null;
    /**
     * The data for the quality sheet: the selected key plus every key of the current files,
     * refilled by each setData.
     */
    private Qualities accessQualities = new Qualities();
    private SharedPreferences sharedPreferences;
    SpinKitView spinKitView;
    SimpleExoPlayer exoPlayer;
    DoubleTapPlayerView exoPlayerView;
    TextView exoTitle;

    /**
     * The files of the item now playing, kept so that a quality change and a download can reach
     * the other URLs.
     */
    private Map <String, String> selectedFiles;
    String currentVideoTitle = "";
    MediaSource mediaSource = null;
    /**
     * The index into the three resize modes that the zoom button cycles through: 0 fit, 1 fill, 2
     * zoom.
     */
    private int zoomState = 0;//0,1,2
    private boolean REVERSE_ROTATION = false;
    private boolean isSerial;
    /**
     * Zero-based indexes into the playlist and into that season's films; after onCreate only
     * moveEpisode changes them, and only once its bounds check passes.
     */
    private int sezon;
    private int seria;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_tv_video);
        spinKitView = findViewById(R.id.spin_kit_video);
        exoPlayerView = findViewById(R.id.exo_player_view);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance().getApplicationContext());

        Bundle extras = getIntent().getExtras();
        // The incoming key is spelled "seazon", while finish returns "sezon"; callers must use
        // these exact spellings.
        sezon = extras.getInt("seazon", 0);
        seria = extras.getInt("seria", 0);
        // A page with no film is treated as a serial, so play and moveEpisode index its playlist
        // with sezon and seria.
        isSerial = fullFilmPage.getFilm() == null;

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Adaptive selection, fed by the bandwidth meter, lets the player switch between the
        // variants of the HLS stream.
        TrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
        // The buffer chosen in the settings (10, 15 or 20 s) is the minimum kept ahead.
        int buffer = sharedPreferences.getInt("video_buffer_size", 10) * 1000;
        // Arguments: minimum buffer, 30 s maximum, 2.5 s buffered before playback starts, 5 s
        // after a stall, no fixed target byte size, and time thresholds taking priority over size.
        // With the 15 setting, at least 15000 ms is kept ahead.
        DefaultLoadControl loadControl = new DefaultLoadControl(allocator, buffer, 30000, 2500, 5000, -1, true);

        exoPlayer = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this), trackSelector, loadControl);
        // Playback begins as soon as the first source is prepared.
        exoPlayer.setPlayWhenReady(true);
        exoPlayerView.setPlayer(this.exoPlayer);
        // Without this call, taps go to PlayerView unchanged and double taps do not seek.
        exoPlayerView.activateDoubleTap(true);
        exoTitle = exoPlayerView.findViewById(R.id.exo_title);
        // The episode list in the controller layout is always hidden here; episodes change only
        // through the prev and next buttons.
        exoPlayerView.findViewById(R.id.recyclerSeries).setVisibility(View.GONE);

        ImageButton prevButton = exoPlayerView.findViewById(R.id.exo_prev_my);
        ImageButton nextButton = exoPlayerView.findViewById(R.id.exo_next_my);
        if (isSerial) {
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveEpisode(-1);
                }
            });
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveEpisode(1);
                }
            });
        } else {
            // A film has no playlist to move through, so both step buttons are hidden.
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }

        ImageView zoomButton = exoPlayerView.findViewById(R.id.exo_zoom_icon);
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Cycles 0 → 1 → 2 → 0, one step per press.
                zoomState++;
                if (zoomState > 2)
                    zoomState = 0;

                switch (zoomState){
                    case 0:
                        zoomButton.setImageResource(R.drawable.video_arrow_expand_all);
                        exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                        break;
                    case 1:
                        zoomButton.setImageResource(R.drawable.video_crop);
                        exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                        break;
                    case 2:
                        zoomButton.setImageResource(R.drawable.video_fullscreen);
                        exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                        break;
                }
            }
        });

        FrameLayout quality_button = exoPlayerView.findViewById(R.id.exo_quality_button);
        quality_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                showBottomSheet();
            }
        });

        FrameLayout rotate_button = exoPlayerView.findViewById(R.id.exo_rotate_button);
        rotate_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Each press flips between landscape and reverse landscape.
                REVERSE_ROTATION = !REVERSE_ROTATION;
                if (REVERSE_ROTATION)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                else
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        // The download button is made visible and wired only when this flag is set; otherwise it
        // keeps its layout visibility.
        if (Constants.DOWNLOADING) {
            ImageButton downloadButton = findViewById(R.id.download_button);
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    download();
                }
            });
        }

        exoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Only buffering and ready are handled; idle and ended leave the spinner as it
                // was. Becoming ready also reapplies immersive mode.
                switch(playbackState){
                    case ExoPlayer.STATE_BUFFERING:
                        setShowBuffering(true);
                        break;
                    case ExoPlayer.STATE_READY:
                        setShowBuffering(false);
                        hideBar();
                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onSeekProcessed() {
            }
        });

        // The "time" extra is in seconds, so 90 becomes 90000 ms; the default 0 starts from the
        // beginning, because setData seeks only for positive positions.
        play(extras.getLong("time", 0) * 1000);
    }

    /**
     * Plays the current film or episode from the given position in milliseconds.
     */
    void play(long position)
    {
        // For a serial, sezon selects the Serial in the playlist and seria selects the film inside
        // it. The title joins the page title, the season title, the episode title and the
        // localized seria string.
        if (isSerial) {
            Serial serial = fullFilmPage.getPlaylist().get(sezon);
            setData(fullFilmPage.getTitle() + " " + serial.getTitle() + " " + serial.getFilms().get(seria).getTitle() + " " + App.getStringFromSources(R.string.seria),
                    serial.getFilms().get(seria).getFiles(), position);
        } else {
            setData(fullFilmPage.getTitle(), fullFilmPage.getFilm().getFiles(), position);
        }
    }

    /**
     * Steps one episode back or forward, crossing into the neighbouring season at its ends.
     */
    void moveEpisode(int step)
    {
        List<Serial> playlist = fullFilmPage.getPlaylist();
        // Works on copies so that sezon and seria change only if the target turns out valid.
        int season = sezon;
        int episode = seria + step;
        // Example: going back from episode 0 of season 2 moves to the last episode of season 1.
        // Going forward from the last episode of season 0 of 3 moves to season 1, episode 0.
        if (episode < 0 && season > 0) {
            season--;
            episode = playlist.get(season).getFilms().size() - 1;
        } else if (episode >= playlist.get(season).getFilms().size() && season < playlist.size() - 1) {
            season++;
            episode = 0;
        }
        // Reached at either end of the whole playlist, or when the neighbouring season has no
        // films (size - 1 gives -1). The indexes are then left unchanged and nothing is replayed.
        if (episode < 0 || episode >= playlist.get(season).getFilms().size())
            return;
        sezon = season;
        seria = episode;
        // The new episode starts from the beginning, with the quality kept.
        play(0);
    }

    /**
     * Returns the first of the fixed list that the map holds, so {"480","720"} gives "720".
     * Otherwise it returns the first key in HashMap order, which is unspecified; an empty map
     * throws NoSuchElementException.
     */
    String qualityPriority(Map <String, String> files){
        String[] prioritized = new String[] {"1080", "720", "480", "360", "240"};
        for (String q : prioritized)
            if (files.containsKey(q))
                return q;
        return files.keySet().iterator().next();
    }

    void setData(String title, Map <String, String> files, long position)
    {
        // Stored so that a quality change can reload the same item and a download can read its
        // URLs.
        selectedFiles = files;
        currentVideoTitle = title;
        // The flags overload of fromHtml needs API 24, so older devices use the single-argument
        // form; either way the markup in the title is rendered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            exoTitle.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT));
        } else {
            exoTitle.setText(Html.fromHtml(title));
        }
        // Only on the first call: the saved setting is used if this item has it, and
        // qualityPriority is used otherwise.
        if (quality == null) {
            String settings_quality = sharedPreferences.getString("settings_quality", null);
            if (settings_quality != null && files.get(settings_quality) != null) {
                quality = settings_quality;
            } else {
                quality = qualityPriority(files);
            }
        }
        // On a later episode that lacks the kept quality, the first key in map order is taken, not
        // the best one. For example, with "1080" kept and only "480" and "720" present, either of
        // the two may be chosen.
        if (files.get(quality) == null) {
            quality = files.keySet().iterator().next();
        }

        accessQualities.setSelected(quality);
        accessQualities.getQualities().clear();
        accessQualities.getQualities().addAll(files.keySet());

        // Playback is paused and the old source released before the new source is built, so the
        // previous stream stops loading.
        exoPlayer.setPlayWhenReady(false);
        if (mediaSource != null)
            mediaSource.releaseSource();

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(), TVUtils.getUserAgent());
        // Chunkless preparation lets HLS prepare from the playlists alone, without fetching a
        // media segment first.
        this.mediaSource = new HlsMediaSource.Factory(dataSourceFactory).setAllowChunklessPreparation(true).createMediaSource(Uri.parse(files.get(quality)));
        exoPlayer.stop();
        // The reset flags start the new source at position zero while keeping the player's other
        // state; the seek that follows restores a position.
        exoPlayer.prepare(mediaSource, true, false);
        if (position > 0)
            exoPlayer.seekTo(position);
        exoPlayer.setPlayWhenReady(true);
    }

    public void showBottomSheet() {
        ActionBottomDialogFragment actionBottomDialogFragment = ActionBottomDialogFragment.newInstance();
        actionBottomDialogFragment.setQualities(accessQualities);
        actionBottomDialogFragment.setListener(new ActionBottomDialogFragment.ItemClickListener() {
            @Override
            public void onItemClick(String quality) {
                onQualityChosedClick(quality);
            }
        });
        actionBottomDialogFragment.show(getSupportFragmentManager(),
                ActionBottomDialogFragment.TAG);
    }

    public void onQualityChosedClick(String q){
        // Choosing the current quality again does nothing, so there is no reload.
        if (q.equals(this.quality))
            return;
        this.quality = q;
        // Saved synchronously under the key that setData reads, so it becomes the default for
        // later playbacks.
        sharedPreferences.edit().putString("settings_quality", this.quality).commit();
        // The new quality continues from the position reached.
        setData(currentVideoTitle, selectedFiles, exoPlayer.getCurrentPosition());
    }

    /**
     * Hands the playing stream to the download service, saved in the app's download folder.
     */
    void download()
    {
        DownloadData data = new DownloadData();
        // Uses the URL of the current quality, named by the title as displayed, with the HTML
        // already rendered to text.
        data.url = selectedFiles.get(quality);
        data.name = exoTitle.getText().toString();
        data.duration = exoPlayer.getDuration();
        // Every run of characters that are not letters or digits becomes one underscore, so "Film:
        // Part 2" is saved as "Film_Part_2.mp4".
        data.destination = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                data.name.replaceAll("[^\\p{L}\\p{N}]+", "_") + ".mp4").getPath();
        Intent intent = new Intent(this, FFMPEGDownloadServive.class);
        intent.putExtra("data", data);
        startService(intent);
    }

    void setShowBuffering(boolean show)
    {
        spinKitView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void finish() {
        // Leaving by Back or any other finish saves the position on the server and for the caller.
        long time = exoPlayer.getCurrentPosition() / 1000;
        // The request is posted without showing errors, and finishing does not wait for its
        // answer.
        new API.Builder("https://api.movies.example/api/v16/history")
                .addParam("url", fullFilmPage.getUrl())
                .addParam("sezon", String.valueOf(sezon))
                .addParam("seria", String.valueOf(seria))
                .addParam("time", String.valueOf(time))
                .setShowError(false)
                .post();
        // The caller gets the same season, episode and seconds that were sent to the history.
        Intent result = new Intent();
        result.putExtra("sezon", sezon);
        result.putExtra("seria", seria);
        result.putExtra("last_time", time);
        setResult(RESULT_OK, result);
        // Called last, so the result is already set when the activity closes.
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The source is released before the player, and any exception is caught, so
        // super.onDestroy always runs.
        if (exoPlayer != null) {
            try {
                if (mediaSource != null)
                    mediaSource.releaseSource();
                exoPlayer.release();
            } catch (Exception e) {

            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses without releasing the player, so the prepared source and the position remain.
        exoPlayer.setPlayWhenReady(false);
    }

    public void hideBar() {
        // Hides the status and navigation bars while laying out as if they were already hidden, so
        // the video keeps its size when they appear or disappear.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
