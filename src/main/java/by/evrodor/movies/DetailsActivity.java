/*
 * Shows the details screen for one movie or series chosen elsewhere in the app. It reads the
 * chosen Recommend from the launching Intent and fetches the full page from the film endpoint.
 * Only once that response arrives does it fill in the photos, poster, text, recommendations,
 * favorite toggle and, for a series, the season list. The fields chosedSeazon, chosedSeria and
 * last_time hold the resume point: initData sets them from the server's flags, play hands them to
 * VideoActivity, and onActivityResult overwrites them with what the player returns and rebuilds
 * the continue button. A failed load reports through the app's shared error handler and closes the
 * screen.
 */
package by.evrodor.movies;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import by.evrodor.movies.Adapters.PhotoViewPagerAdapter;
import by.evrodor.movies.Adapters.RecommendAdapter;
import by.evrodor.movies.Adapters.SezonsAdapter;
import by.evrodor.movies.Video.VideoActivity;

import com.android.volley.error.VolleyError;
import com.example.movieclasses.APIService;
import com.example.movieclasses.Classes.FullFilmPage;
import com.example.movieclasses.Classes.Recommend;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DetailsActivity extends AppCompatActivity {
    Context context;
    /**
     * Built once in onCreate and shared by the page load, so every load failure goes through the
     * same path.
     */
    APIService.CallbackError callbackError;
    private Recommend prevFilm = null;
    /**
     * Null until the film request succeeds; initData, toggleImageFavorite, play and
     * onActivityResult all read it and assume it is set.
     */
    private FullFilmPage fullFilmPage = null;
    RecyclerView recyclerRecommend;
    Button continueWatch;
    NestedScrollView nestedScrollView;
    RelativeLayout loader;
    ImageButton favoriteToggle;
    /**
     * Index into the playlist, not a season number shown to the user; chosedSeria is likewise an
     * index into that season's films.
     */
    private int chosedSeazon = 0;
    private int chosedSeria = 0;
    /**
     * Resume position in seconds, taken from the server in initData and from the player result in
     * onActivityResult.
     */
    private long last_time = 0;
    /**
     * Set in initData and read again in onActivityResult to decide which kind of continue label to
     * rebuild.
     */
    private boolean isSerial = false;
    private FrameLayout adContainerView;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Read before super.onCreate; the launching Intent must carry extras with a Recommend
        // under "movie", or getExtras or the cast fails here.
        this.prevFilm = (Recommend) getIntent().getExtras().getSerializable("movie");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        // A page that cannot be loaded has nothing to show, so after the app-wide handler runs the
        // activity finishes itself.
        callbackError = new APIService.CallbackError() {
            public void exec(VolleyError error) {
                App.getInstance().getCallbackErrorLoading().exec(error);
                finish();
            }
        };
        // The application context is kept for inflaters and layout managers built later in
        // initData.
        context = this.getApplicationContext();
        initDetails();
    }
    void initDetails()
    {
        // The loader stays visible and the scroll content hidden until the response callback swaps
        // them.
        this.loader = findViewById(R.id.loader);
        this.loader.setVisibility(View.VISIBLE);
        this.nestedScrollView = findViewById(R.id.nestedScroll);
        this.nestedScrollView.setVisibility(View.GONE);
        this.adContainerView = findViewById(R.id.ad_view_container);
        // GETs the full page using the url of the Recommend passed in; initData must only run from
        // this callback because it dereferences fullFilmPage straight away.
        new API.Builder("https://api.movies.example/api/v16/film").addParam("query", this.prevFilm.getUrl()).setCallback(new APIService.Callback() {
            @Override
            public void exec(String response) {
                Gson gson = new Gson();
                // The JSON is wrapped in a Response object, and the page itself sits in its
                // message field.
                FullFilmPage.Response result = gson.fromJson(response, FullFilmPage.Response.class);
                DetailsActivity.this.fullFilmPage = result.message;
                loader.setVisibility(View.GONE);
                nestedScrollView.setVisibility(View.VISIBLE);
                initData();
            }
        }).setCallbackError(callbackError).get();
    }

    void initData()
    {
        RecommendAdapter adapter = null;

        ViewPager viewPager = findViewById(R.id.photos_viewpager);
        PhotoViewPagerAdapter viewPagerAdapter = new PhotoViewPagerAdapter(this.fullFilmPage.getPhotos());
        viewPager.setAdapter(viewPagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager, true);
        ImageView poster = findViewById(R.id.main_image);
        ImageLoader.getInstance().displayImage(this.fullFilmPage.getPoster(), poster);
        TextView primary_text = findViewById(R.id.primary_text);
        primary_text.setText(this.fullFilmPage.getTitle());
        TextView extra_text = findViewById(R.id.extra_text);
        extra_text.setText(this.fullFilmPage.getDescription());
        Button watch = findViewById(R.id.watch);
        this.continueWatch = findViewById(R.id.continueWatch);
        // The main watch button always starts from the first season, first episode, at time 0, and
        // resets the stored choice to match.
        watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chosedSeazon = 0;
                chosedSeria = 0;
                play(chosedSeazon, chosedSeria, 0);
            }
        });

        RecyclerView recyclerSezons = findViewById(R.id.recyclerSeazons);
        this.recyclerRecommend = findViewById(R.id.recyclerRecommend);
        LinearLayout sezonsTitle = findViewById(R.id.sezonsTitle);
        // The recommendations are copied into a new ArrayList before being handed to the adapter.
        adapter = new RecommendAdapter(LayoutInflater.from(context), new ArrayList(this.fullFilmPage.getRecomends()));
        this.recyclerRecommend.setAdapter(adapter);
        this.recyclerRecommend.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

        this.favoriteToggle = findViewById(R.id.favoriteToggle);
        // Sets the bookmark icon from the loaded favorite flag before any click can change it.
        toggleImageFavorite();
        favoriteToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four page fields are sent in both cases; only the extra delete parameter
                // below tells the server to remove rather than add.
                API.Builder api = (API.Builder) new API.Builder("https://api.movies.example/api/v16/favorites")
                        .addParam("url", DetailsActivity.this.fullFilmPage.getUrl())
                        .addParam("title", DetailsActivity.this.fullFilmPage.getTitle())
                        .addParam("description", DetailsActivity.this.fullFilmPage.getDescription())
                        .addParam("poster", DetailsActivity.this.fullFilmPage.getPoster())
                        .setCallbackError(new APIService.CallbackError() {
                            // With an empty error callback, a failed request leaves the local
                            // favorite flag and the icon as they were.
                            @Override
                            public void exec(VolleyError error) {

                            }
                        });
                if (DetailsActivity.this.fullFilmPage.getFavorite()) {
                    api.addParam("delete", "1").setCallback(new APIService.Callback() {
                        @Override
                        public void exec(String response) {
                            // The local flag and icon change only after the server answers, so a
                            // quick second tap still sees the old state.
                            DetailsActivity.this.fullFilmPage.setFavorite(false);
                            DetailsActivity.this.toggleImageFavorite();
                            showToast(R.string.details_favorites_removed);
                        }
                    }).post();
                } else {
                    api.setCallback(new APIService.Callback() {
                        @Override
                        public void exec(String response) {
                            DetailsActivity.this.fullFilmPage.setFavorite(true);
                            DetailsActivity.this.toggleImageFavorite();
                            showToast(R.string.details_favorites_added);
                        }
                    }).post();
                }
            }
        });

        // A page counts as a series when it has no single film entry and a non-empty playlist;
        // otherwise the film branch below expects getFilm to be non-null.
        this.isSerial = this.fullFilmPage.getFilm() == null && this.fullFilmPage != null && this.fullFilmPage.getPlaylist().size() > 0;

        if (!this.isSerial) {
            this.last_time = this.fullFilmPage.getFilm().getLast_time();
            if (this.last_time > 0) {
                long hours = 0;
                long minutes = 0;
                // Example: last_time 3725 gives seconds 5, hours 1, minutes (3725 - 3600 - 5) / 60
                // = 2, so the label reads 01:02:05.
                long seconds = this.last_time % 60;
                // Integer division already drops the remainder, so hours is the count of whole
                // hours.
                hours = (long) Math.floor(this.last_time / 3600);
                minutes = this.last_time - hours * 3600 - seconds;
                if (minutes > 0) {
                    minutes = minutes / 60;
                }
                String hours_s = String.valueOf(hours);
                if (hours < 10) {
                    hours_s = "0" + hours_s;
                }
                String minutes_s = String.valueOf(minutes);
                if (minutes < 10) {
                    minutes_s = "0" + minutes_s;
                }
                String seconds_s = String.valueOf(seconds);
                if (seconds < 10) {
                    seconds_s = "0" + seconds_s;
                }

                this.continueWatch.setText(App.getStringFromSources(R.string.action_watch_continue) + " " + hours_s + ":" + minutes_s + ":" + seconds_s);
                this.continueWatch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A single film is always played as season 0, episode 0, from the saved
                        // second.
                        play(0, 0, last_time);
                    }
                });
            } else {
                continueWatch.setVisibility(View.GONE);
            }

            // A single film has no seasons, so the season strip and its title are hidden.
            recyclerSezons.setVisibility(View.GONE);
            sezonsTitle.setVisibility(View.GONE);

        } else {
            String last_sezon_title = null;
            int last_sezon = 0;
            int last_seria_title = 0;
            int last_seria = 0;
            //select last sezon
            for(int i = 0; i < this.fullFilmPage.getPlaylist().size(); i++) {
                if (this.fullFilmPage.getPlaylist().get(i).getLast()) {
                    last_sezon = i;
                    last_sezon_title = this.fullFilmPage.getPlaylist().get(i).getTitle();
                    //last seria in the last sezon
                    for (int ii = 0; ii < this.fullFilmPage.getPlaylist().get(i).getFilms().size(); ii++) {
                        if (this.fullFilmPage.getPlaylist().get(i).getFilms().get(ii).getLast()) {
                            try {
                                // The episode title must parse as an integer; if it does not,
                                // last_seria_title stays 0 and no continue label is offered.
                                last_seria_title = Integer.valueOf(this.fullFilmPage.getPlaylist().get(i).getFilms().get(ii).getTitle());
                                last_seria = ii;
                                try {
                                    // Resume time is only taken when the title parsed, and a
                                    // failure here leaves the earlier last_time value, which
                                    // starts at 0.
                                    this.last_time = this.fullFilmPage.getPlaylist().get(i).getFilms().get(ii).getLast_time();
                                } catch (Exception e) {}

                            } catch (Exception e) {}
                            break;
                        }
                    }
                    break;
                }
            }

            // Both a flagged season and a numeric episode title are needed; for example, season
            // "Season 2" with episode "5" gives the label continue, Season 2, 5, then the seria
            // string.
            if (last_sezon_title != null && last_seria_title > 0) {
                this.chosedSeazon = last_sezon;
                this.chosedSeria = last_seria;
                this.continueWatch.setText(App.getStringFromSources(R.string.action_watch_continue) + " " + last_sezon_title + " " + String.valueOf(last_seria_title) + " " + App.getStringFromSources(R.string.seria));
                this.continueWatch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the fields at click time, so a later onActivityResult changes what
                        // this listener plays.
                        play(chosedSeazon, chosedSeria, last_time);
                    }
                });
            } else {
                this.continueWatch.setVisibility(View.GONE);
            }

            recyclerSezons.setAdapter(new SezonsAdapter(LayoutInflater.from(context), this.fullFilmPage.getPlaylist(), new SezonsAdapter.OnClick() {
                @Override
                public void exec(int position) {
                    // Tapping a season plays its first episode from the start; position is the
                    // playlist index.
                    play(position, 0, 0);
                }
            }));
            recyclerSezons.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        }
    }
    /**
     * Drawn from fullFilmPage's flag, so it must be called after every change to that flag.
     */
    private void toggleImageFavorite() {
        if (this.fullFilmPage.getFavorite()) {
            favoriteToggle.setImageResource(R.drawable.bookmark_fill);
        } else {
            favoriteToggle.setImageResource(R.drawable.bookmark_outline);
        }
    }
    /**
     * The whole page goes to the player through a static field on VideoActivity rather than the
     * Intent; only the indices and start time travel in the Bundle.
     */
    void play(int sezon, int seria, long time) {
        Intent intent = new Intent(getBaseContext(), VideoActivity.class);
        Bundle b = new Bundle();
        VideoActivity.fullFilmPage = fullFilmPage;
        b.putSerializable("seazon", sezon);
        b.putSerializable("seria", seria);
        b.putSerializable("time", time);
        intent.putExtras(b);
        // Request code 1 is the one onActivityResult handles; any other code is ignored there.
        startActivityForResult(intent, 1);
    }
    private void showToast(int message)
    {
        Toast toast = Toast.makeText(getApplicationContext(), App.getStringFromSources(message), Toast.LENGTH_SHORT);
        // Placed bottom-centre, lifted 100 pixels from the bottom edge.
        toast.setGravity(Gravity.BOTTOM|Gravity.CENTER, 0, 100);
        toast.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // With no result data the resume point and button stay as they were.
        if (resultData == null) return;
        switch (requestCode) {
            case 1:
                // The player returns the position it stopped at; missing extras fall back to 0.
                this.chosedSeazon = resultData.getIntExtra("sezon", 0);
                this.chosedSeria = resultData.getIntExtra("seria", 0);
                this.last_time = resultData.getLongExtra("last_time", 0);
                // The button exists only after initData ran, so a result arriving before the page
                // loaded changes only the fields.
                if (this.continueWatch != null) {
                    if (this.isSerial) {
                        // This expects the returned indices to be in range. As on the first load,
                        // an episode title that is not a number offers no continue label.
                        String last_seria_title;
                        try {
                            last_seria_title = String.valueOf((Integer.valueOf(this.fullFilmPage.getPlaylist().get(this.chosedSeazon).getFilms().get(this.chosedSeria).getTitle())));
                        } catch (NumberFormatException e) {
                            // This break leaves the switch, so the button keeps its previous text
                            // and listener.
                            break;
                        }
                        this.continueWatch.setText(App.getStringFromSources(R.string.action_watch_continue) + " " + this.fullFilmPage.getPlaylist().get(this.chosedSeazon).getTitle() + " " + last_seria_title + " " + App.getStringFromSources(R.string.seria));
                        this.continueWatch.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                play(chosedSeazon, chosedSeria, last_time);
                            }
                        });
                        // Made visible again because initData may have hidden it when no episode
                        // was flagged.
                        this.continueWatch.setVisibility(View.VISIBLE);
                    } else {
                        if (this.last_time > 0) {
                            // Same hours, minutes and seconds split as on first load; for example,
                            // 59 seconds shows 00:00:59.
                            long hours = 0;
                            long minutes = 0;
                            long seconds = this.last_time % 60;
                            hours = (long) Math.floor(this.last_time / 3600);
                            minutes = this.last_time - hours * 3600 - seconds;
                            if (minutes > 0) {
                                minutes = minutes / 60;
                            }
                            String hours_s = String.valueOf(hours);
                            if (hours < 10) {
                                hours_s = "0" + hours_s;
                            }
                            String minutes_s = String.valueOf(minutes);
                            if (minutes < 10) {
                                minutes_s = "0" + minutes_s;
                            }
                            String seconds_s = String.valueOf(seconds);
                            if (seconds < 10) {
                                seconds_s = "0" + seconds_s;
                            }

                            this.continueWatch.setText(App.getStringFromSources(R.string.action_watch_continue) + " " + hours_s + ":" + minutes_s + ":" + seconds_s);
                            this.continueWatch.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    play(0, 0, last_time);
                                }
                            });
                            this.continueWatch.setVisibility(View.VISIBLE);
                        } else {
                            // A returned time of 0 hides the button, since there is nothing to
                            // resume.
                            this.continueWatch.setVisibility(View.GONE);
                        }
                    }
                }
            break;
        }
    }
}
