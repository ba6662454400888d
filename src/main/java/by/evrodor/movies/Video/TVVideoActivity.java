/*
 * Plays one TV channel at a time as an HLS stream in a fullscreen player, with a horizontal strip
 * of channels to switch between. onCreate builds the player, hides the seek and navigation
 * widgets, wires the zoom, quality and rotate buttons, and starts the channel whose id equals
 * channels.selected_id. Every channel switch builds a map from quality label ("480", plus "720"
 * when an HQ stream exists) to stream URL and hands it to setData. setData picks a label,
 * publishes the available labels through accessQualities for the quality sheet, and rebuilds the
 * media source. On a 403 playback error the channel list is fetched again and the current channel
 * is reloaded with its new links.
 */
package by.evrodor.movies.Video;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import by.evrodor.movies.API;
import by.evrodor.movies.Adapters.ChannelsAdapter;
import by.evrodor.movies.App;
import by.evrodor.movies.R;

import com.example.doubletap.DoubleTapPlayerView;
import com.example.movieclasses.APIService;
import com.example.movieclasses.Classes.Channel;
import com.example.movieclasses.Classes.Qualities;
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
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TVVideoActivity extends AppCompatActivity {
    /**
     * Label now playing. It is null until the first setData call fills it from the saved
     * preference or from qualityPriority, and it is then kept across channel switches, so later
     * channels try the same label first.
     */
    private String quality = null;
    /**
     * Shared with the quality bottom sheet; setData rewrites both its selected label and its label
     * list on every call.
     */
    private Qualities accessQualities = new Qualities();
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor sharedPreferencesEditor;
    SpinKitView spinKitView;
    SimpleExoPlayer exoPlayer;
    DoubleTapPlayerView exoPlayerView;
    TextView exoTitle;
    RecyclerView recyclerSeries;

    /**
     * Quality label to stream URL for the current channel; onQualityChosedClick passes it back to
     * setData to replay the channel at another label.
     */
    private Map <String, String> selectedFiles;
    /**
     * Raw title before HTML styling, kept so a quality change can call setData again with the same
     * title.
     */
    String currentVideoTitle = "";
    /**
     * Comes from the intent extra "channels". Its list backs the channel strip, and selected_id
     * names the channel that is playing, which the 403 refresh uses to find it again.
     */
    public Channel.Response channels;
    /**
     * Previous source; it is released before a new one replaces it in setData, and again in
     * onDestroy.
     */
    MediaSource mediaSource = null;
    /**
     * Cycled by the zoom button: 0 is fit, 1 is fill, 2 is zoom.
     */
    private int zoomState = 0;//0,1,2
    /**
     * Flipped by the rotate button; true requests reverse landscape, false plain landscape.
     */
    private boolean REVERSE_ROTATION = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_tv_video);
        spinKitView = findViewById(R.id.spin_kit_video);
        // The intent must carry a serializable "channels" extra; with no extras at all getExtras
        // returns null and this line throws.
        channels = (Channel.Response) getIntent().getExtras().getSerializable("channels");
        exoPlayerView = findViewById(R.id.exo_player_view);


        // Same default preferences file as the rest of the app, so a quality chosen here under
        // "settings_quality" is read back on the next launch too.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance().getApplicationContext());
        sharedPreferencesEditor = sharedPreferences.edit();

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
        // Arguments in order: at least 15000 ms and at most 30000 ms buffered, 2500 ms needed to
        // start, 5000 ms needed after a rebuffer, target bytes -1 so the size comes from track
        // selection, and time thresholds take priority over size.
        DefaultLoadControl loadControl = new DefaultLoadControl(allocator, 15000, 30000, 2500, 5000, -1, true);

        // Create a default ExoPlayer
        exoPlayer = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this), trackSelector, loadControl);
        // Playback starts as soon as the player is prepared, without a separate play call.
        exoPlayer.setPlayWhenReady(true);
        exoPlayerView.setPlayer(this.exoPlayer);
        PlaybackControlView controllerView = exoPlayerView.findViewById(R.id.exo_controller);
        ImageButton prevButton = exoPlayerView.findViewById(R.id.exo_prev_my);
        ImageButton nextButton = exoPlayerView.findViewById(R.id.exo_next_my);

        View exoffwd = exoPlayerView.findViewById(R.id.exo_ffwd);
        View exorew = exoPlayerView.findViewById(R.id.exo_rew);
        View exoposition = exoPlayerView.findViewById(R.id.exo_position);
        View exoprogress = exoPlayerView.findViewById(R.id.exo_progress);
        View exoduration = exoPlayerView.findViewById(R.id.exo_duration);
        ImageView zoomButton = exoPlayerView.findViewById(R.id.exo_zoom_icon);
        exoTitle = exoPlayerView.findViewById(R.id.exo_title);

        // Hides the previous/next buttons, the seek buttons, the position, progress and duration,
        // and the title; switching channels is done through the strip instead.
        prevButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        // The forward and rewind views stay in the layout but shrink to zero size rather than
        // being set to GONE.
        exoffwd.setLayoutParams(new LinearLayout.LayoutParams(0,0));
        exorew.setLayoutParams(new LinearLayout.LayoutParams(0,0));
        exoposition.setVisibility(View.GONE);
        exoprogress.setVisibility(View.GONE);
        exoduration.setVisibility(View.GONE);
        exoTitle.setVisibility(View.GONE);

        LinearLayout exoprogresscontainer = exoPlayerView.findViewById(R.id.exo_progress_container);
        exoprogresscontainer.setGravity(Gravity.CENTER);


        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Wraps after the last mode: from 2 the increment gives 3, which resets to 0, so
                // taps cycle fit, fill, zoom, fit.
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
                // The first tap asks for reverse landscape, the next tap goes back to landscape,
                // and so on.
                REVERSE_ROTATION = !REVERSE_ROTATION;
                if (REVERSE_ROTATION)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                else
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });


        recyclerSeries = exoPlayerView.findViewById(R.id.recyclerSeries);
        // Kept hidden until the adapter is attached at the end of onCreate.
        recyclerSeries.setVisibility(View.GONE);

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
                // Only buffering and ready change the UI; idle and ended leave the spinner as it
                // was last set.
                switch(playbackState){
                    case ExoPlayer.STATE_BUFFERING:
                        setShowBuffering(true);
                        break;
                    case ExoPlayer.STATE_READY:
                        setShowBuffering(false);
                        // Immersive flags are re-applied every time playback becomes ready, which
                        // hides the system bars again if they were shown meanwhile.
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

            // Only a 403 carried as the cause is acted on; every other error is left as it is,
            // with no retry.
            @Override
            public void onPlayerError(ExoPlaybackException e){
                // A 403 means the stream links expired: reload the channel list and restart
                if (e.getCause() instanceof HttpDataSource.InvalidResponseCodeException
                        && ((HttpDataSource.InvalidResponseCodeException) e.getCause()).responseCode == 403) {

                    String url = "https://api.movies.example/api/v16/channels";
                    API.Builder builder = new API.Builder(url);

                    TVUtils.formatChannelsBuilder(builder, App.getInstance().getBaseContext());
                    builder.setCallback(new APIService.Callback() {
                                @Override
                                public void exec(String response) {
                                    // The list is refilled in place, so the strip and its taps
                                    // follow it, and selected_id is kept, so the same channel is
                                    // looked up again with its fresh stream links. A channel the
                                    // list no longer holds leaves the player as it is.
                                    channels.channels.clear();
                                    channels.channels.addAll(TVUtils.parseChannels(response));
                                    recyclerSeries.getAdapter().notifyDataSetChanged();
                                    Channel selectChannel = getChannelById(channels.selected_id);
                                    if (selectChannel == null)
                                        return;
                                    selectedFiles = new HashMap<>();
                                    Log.d("QUALITY", selectChannel.getStream());
                                    // Builds the map the same way as the first load and a strip
                                    // tap do, so one channel gives either {"480"} or
                                    // {"480","720"}.
                                    selectedFiles.put("480", selectChannel.getStream());

                                    if (selectChannel.getStream_hq() != null)
                                    selectedFiles.put("720", selectChannel.getStream_hq());
                                    setData(selectChannel.getName(), selectedFiles);
                                }
                            }
                    ).setCallbackError(App.getInstance().getCallbackErrorLoading()).get();


                }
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

        exoPlayerView.activateDoubleTap(false);

        // selected_id must match a channel in the list passed in; this first load does no null
        // check, unlike the 403 refresh path.
        Channel selectChannel = getChannelById(channels.selected_id);
        selectedFiles = new HashMap<>();
        selectedFiles.put("480", selectChannel.getStream());

        if (selectChannel.getStream_hq() != null)
            selectedFiles.put("720", selectChannel.getStream_hq());
        setData(selectChannel.getName(), selectedFiles);

        recyclerSeries.setVisibility(View.VISIBLE);
        // The adapter gets the same list object that the 403 refresh clears and refills, so the
        // strip follows that refresh without a new adapter.
        ChannelsAdapter adapterSlider = new ChannelsAdapter(LayoutInflater.from(getBaseContext()), channels.channels, new ChannelsAdapter.OnClick() {
            @Override
            public void exec(int position) {
                Channel selectChannel = channels.channels.get(position);
                // Recording the tapped id here lets a later 403 refresh reload this channel
                // instead of the one opened first.
                channels.selected_id = selectChannel.getId();
                selectedFiles = new HashMap<>();
                selectedFiles.put("480", selectChannel.getStream());

                if (selectChannel.getStream_hq() != null)
                    selectedFiles.put("720", selectChannel.getStream_hq());
                setData(selectChannel.getName(), selectedFiles);
            }
        });
        // Horizontal and not reversed, so the channels run left to right in list order.
        LinearLayoutManager managerSlider = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerSeries.setAdapter(adapterSlider);
        recyclerSeries.setLayoutManager(managerSlider);

    }

    /**
     * Linear scan that returns the first channel with a matching id, or null when none matches or
     * the list is empty.
     */
    public Channel getChannelById(int id){
        for (int i = 0; i < channels.channels.size(); i++)
            if (channels.channels.get(i).getId() == id)
                return channels.channels.get(i);
        return null;
    }

    /**
     * Returns the first label from the fixed order 1080, 720, 480, 360, 240 that is a key of
     * files. With {"480","720"} this is "720". If no key is in that order, for example {"4k"}, the
     * first key in the map's iteration order is used, which for a HashMap is unspecified. An empty
     * map makes next() throw NoSuchElementException.
     */
    String qualityPriority(Map <String, String> files){
        String[] prioritized = new String[] {"1080", "720", "480", "360", "240"};
        String selected = null;
        for (int i = 0; i < prioritized.length; i++){
            for (Map.Entry<String, String> entry : files.entrySet()){
                if (prioritized[i].equals(entry.getKey())) {
                    selected = entry.getKey();
                    break;
                }
            }
            if (selected != null)
                break;
        }
        if (selected == null)
            selected = files.entrySet().iterator().next().getKey();

        return selected;
    }

    void setData(String title, Map <String, String> files)
    {
        selectedFiles = files;
        Spanned styledTitle = null;
        // Html.fromHtml(String) is deprecated from API level N, so newer devices use the overload
        // with a flags argument.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            styledTitle = Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT);

        } else {
            styledTitle = Html.fromHtml(title);

        }
        currentVideoTitle = title;

        exoTitle.setText(styledTitle);
        // A label is chosen here only when none is set yet. Example: the saved label is "720" and
        // the first channel has only "480", so files.get("720") is null and qualityPriority gives
        // "480". A later channel that has "720" still plays "480", because quality is no longer
        // null.
        if (quality == null) {
            String settings_quality = sharedPreferences.getString("settings_quality", null);
            if (settings_quality != null && files.get(settings_quality) != null) {
                quality = settings_quality;
            } else {
                quality = qualityPriority(files);
            }
        }

        // The current label may be missing from this channel. With quality "720" and only {"480"},
        // the first key, "480", is taken and stored in the field, so that label carries over to
        // later channels.
        if (files.get(quality) == null) {
            quality = files.entrySet().iterator().next().getKey();
        }


        // The sheet's label list is refilled from the map keys in its iteration order, and
        // selected matches what is about to play.
        accessQualities.setSelected(quality);
        accessQualities.getQualities().clear();
        Iterator it = files.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();

            accessQualities.getQualities().add(pair.getKey().toString());
        }

        // The old playback is paused and its source released before the new source is built, so
        // two sources are never kept at once.
        pausePlayer();
        if (mediaSource != null)
        mediaSource.releaseSource();

        Uri uri = Uri.parse(files.get(quality));

        // Every HTTP request for the playlist and its segments is sent with this user agent.
        String user_agent = TVUtils.getUserAgent();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(), user_agent);
        // Chunkless preparation lets HLS prepare from the playlists alone when they declare enough
        // format data, without fetching media segments first.
        this.mediaSource = new HlsMediaSource.Factory(dataSourceFactory).setAllowChunklessPreparation(true).createMediaSource(uri);
        exoPlayer.stop();
        // Stopping first and then preparing with resetPosition true and resetState false starts
        // the new stream from its default position.
        exoPlayer.prepare(mediaSource, true, false);
        exoPlayer.setPlayWhenReady(true);

    }

    /**
     * The sheet gets the shared accessQualities for its list, and a picked label is routed to
     * onQualityChosedClick.
     */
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
                "VideoActionBottomDialog");
    }

    /**
     * Picking the label already playing does nothing. Otherwise the label is saved with a
     * synchronous commit and the current channel is replayed through setData, which then finds
     * quality set and uses it if the map has it.
     */
    public void onQualityChosedClick(String q){
        if (q.equals(this.quality))
            return;
        this.quality = q;

        sharedPreferencesEditor.putString("settings_quality", this.quality);
        sharedPreferencesEditor.commit();
        setData(currentVideoTitle,selectedFiles);
    }


    /**
     * Shows the loading spinner while the player buffers and removes it from the layout otherwise.
     */
    void setShowBuffering( Boolean show)
    {
        if (show)
        {
            spinKitView.setVisibility(View.VISIBLE);
        } else
        {
            spinKitView.setVisibility(View.GONE);
        }
    }

    AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener  = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };
    /**
     * The source is released before the player, and any exception is swallowed so that
     * super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {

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

    /**
     * Only clears playWhenReady, leaving the loaded source and buffer in place; the null guard
     * covers calls before the player exists.
     */
    private void pausePlayer(){
        if (exoPlayer == null) {
            return;
        }
        exoPlayer.setPlayWhenReady(false);
        int playbackState = exoPlayer.getPlaybackState();
    }

    private void startPlayer(){
        if (exoPlayer == null) {
            return;
        }
        exoPlayer.setPlayWhenReady(true);
        int playbackState = exoPlayer.getPlaybackState();

    }

    /**
     * Playback stops while the activity is in the background; onResume does not set playWhenReady
     * again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pausePlayer();
    }



    /**
     * Immersive mode with a stable layout, so the video does not resize when the bars appear; any
     * exception from the decor view is swallowed.
     */
    public void hideBar() {
        try {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE
                            // Set the content to appear under the system bars so that the
                            // content doesn't resize when the system bars hide and show.
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            // Hide the nav bar and status bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


}
