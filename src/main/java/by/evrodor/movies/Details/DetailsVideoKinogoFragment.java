/*
 * Shows the details page for one movie or series and starts playback. On creation it reads the
 * Recommend passed under "movie" and requests the full page while a spinner covers the screen. The
 * rows are built only when the answer arrives: the overview with its actions, then optional
 * screenshot and season rows, then the recommendation row, which is always added. Actions start
 * the player with a season, episode and start time, toggle the favorite on the server, or open
 * another details page. The player returns its position through onActivityResult, which rewrites
 * the continue action.
 */
package by.evrodor.movies.Details;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.leanback.app.DetailsFragment;
import androidx.leanback.app.DetailsFragmentBackgroundController;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewSharedElementHelper;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import by.evrodor.movies.API;
import by.evrodor.movies.App;
import by.evrodor.movies.Cards.Card;
import by.evrodor.movies.Models.DetailedCard;
import by.evrodor.movies.Presenters.CardPresenterSelector;
import by.evrodor.movies.R;
import by.evrodor.movies.Utils.CardListRow;
import by.evrodor.movies.Video.VideoKinogoExoActivity;

import com.android.volley.error.VolleyError;
import com.example.movieclasses.APIService;
import com.example.movieclasses.Classes.FullFilmPage;
import com.example.movieclasses.Classes.Recommend;
import com.example.movieclasses.Classes.Serial;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class DetailsVideoKinogoFragment extends DetailsFragment implements
        OnItemViewClickedListener,
        OnItemViewSelectedListener
{
    /**
     * Added over R.id.dummy while the page request runs, and removed when the request answers.
     */
    SpinnerFragment mSpinnerFragment = new SpinnerFragment();

    /**
     * Action ids that onItemClicked compares to tell the three buttons apart.
     */
    private static final long ACTION_WATCH = 1;
    private static final long ACTION_WATCH_CONTINUE = 2;
    private static final long ACTION_FAVORITES = 3;

    public static final String EXTRA_CARD = "card";
    public static final String TRANSITION_NAME = "t_for_transition";

    private final DetailsFragmentBackgroundController mDetailsBackground =
            new DetailsFragmentBackgroundController(this);

    /**
     * Set from the fragment arguments; its URL is the query for the page request.
     */
    private Recommend prevFilm = null;
    /**
     * Stays null until the request succeeds. setupUi and every click handler read it, and the
     * listeners are attached only after it is set.
     */
    private FullFilmPage fullFilmPage = null;

    /**
     * Playlist indexes of the season and episode to resume, plus the resume position in seconds.
     * They are set from the page on load and overwritten by the player's result.
     */
    private int chosedSeazon = 0;
    private int chosedSeria = 0;
    private long last_time = 0;

    /**
     * Holds the actions in a fixed order: the optional continue action at index 0, then watch,
     * then favorites. Code below relies on this, treating a size below 3 as meaning no continue
     * action is present.
     */
    ArrayObjectAdapter actionAdapter;
    private Action mActionWatch;
    private Action mActionWatchContinue;
    private Action mActionFavorite;

    private ArrayObjectAdapter mRowsAdapter;

    /**
     * True when the page has no single film but a non-empty playlist; onActivityResult uses it to
     * pick the continue label format.
     */
    boolean isSerial = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The hosting activity passes its intent extras as arguments, so whoever launches it must
        // put a Recommend under "movie".
        prevFilm = (Recommend)getArguments().getSerializable("movie");

        showSpinner();
        // The request is asynchronous, so the UI is built only in the success callback.
        new API.Builder("https://api.movies.example/api/v16/film")
                .addParam("query", prevFilm.getUrl())
                .setCallback(new APIService.Callback(){
                    @Override
                    public void exec(String response) {
                        // A screen left before the answer has nothing to build.
                        if (!isAdded()) return;

                        // The JSON body is wrapped in a Response whose message field holds the
                        // page.
                        FullFilmPage.Response data = new Gson().fromJson(response, FullFilmPage.Response.class);

                        fullFilmPage = data.message;

                        hideSpinner();

                        // setupUi calls prepareEntranceTransition, so it must run before
                        // startEntranceTransition. The listeners are attached only now, once
                        // fullFilmPage is set.
                        setupUi();
                        setupEventListeners();
                        startEntranceTransition();
                    }
                })
                .setCallbackError(new APIService.CallbackError(){
                    @Override
                    public void exec(VolleyError error) {
                        // A screen left before the answer has nothing to close.
                        if (!isAdded()) return;

                        hideSpinner();

                        // The app-wide loading error handler reports the failure, then the screen
                        // closes because there is no page to show.
                        App.getInstance().getCallbackErrorLoading().exec(error);

                        getActivity().finish();
                    }
                })
                .get()
        ;

    }

    private void showSpinner()
    {
        // Removing first keeps the same spinner instance from being added twice.
        // commitAllowingStateLoss lets the commit go through after state is saved, and any
        // exception is ignored.
        try {
            hideSpinner();
            getFragmentManager().beginTransaction().add(R.id.dummy, mSpinnerFragment).commitAllowingStateLoss();
        }
        catch (Exception e)
        {

        }
    }

    private void hideSpinner()
    {
        try {
            getFragmentManager().beginTransaction().remove(mSpinnerFragment).commitAllowingStateLoss();
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Builds every row from fullFilmPage, which must already be set; it is called once, from the
     * success callback.
     */
    private void setupUi()
    {
        DetailedCard card = new DetailedCard();
        card.setTitle(fullFilmPage.getTitle());
        card.setText(fullFilmPage.getDescription());
        card.setImageUrl(fullFilmPage.getPoster());

        setTitle(fullFilmPage.getTitle());

        // Overrides view holder creation only to recolor the actions bar and the frame behind the
        // details with app colors.
        FullWidthDetailsOverviewRowPresenter detailsPresenter =
                new FullWidthDetailsOverviewRowPresenter(new DetailsKinogoDescriptionPresenter(getActivity()))
                {
                    @Override
                    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent)
                    {
                        RowPresenter.ViewHolder vh = super.createRowViewHolder(parent);
                        vh.view.findViewById(R.id.details_overview_actions_background).setBackgroundColor(App.getColorFromSources(R.color.detail_view_actionbar_background));
                        vh.view.findViewById(R.id.details_frame).setBackgroundColor(App.getColorFromSources(R.color.detail_view_background));

                        return vh;
                    }
                };

        // Ties the overview to the shared element named TRANSITION_NAME, while the overview itself
        // stays out of the entrance transition.
        FullWidthDetailsOverviewSharedElementHelper helper = new FullWidthDetailsOverviewSharedElementHelper();
        helper.setSharedElementEnterTransition(getActivity(), DetailsVideoKinogoFragment.TRANSITION_NAME);
        detailsPresenter.setListener(helper);
        detailsPresenter.setParticipatingEntranceTransition(false);
        prepareEntranceTransition();

        ListRowPresenter shadowDisabledRowPresenter = new ListRowPresenter();
        shadowDisabledRowPresenter.setShadowEnabled(false);

        // Chooses a presenter by row class: the overview row, CardListRow without shadows, and
        // plain ListRow for the screenshot, season and recommendation rows built below.
        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        presenterSelector.addClassPresenter(DetailsOverviewRow.class, detailsPresenter);
        presenterSelector.addClassPresenter(CardListRow.class, shadowDisabledRowPresenter);
        presenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());

        mRowsAdapter = new ArrayObjectAdapter(presenterSelector);

        final DetailsOverviewRow detailsOverview = new DetailsOverviewRow(card);
        // Shows a placeholder until the poster loads; the loader listener then swaps in the
        // bitmap.
        detailsOverview.setImageDrawable(App.getInstance().getDrawable(R.drawable.empty_image));

        ImageLoader.getInstance().loadImage(fullFilmPage.getPoster(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                detailsOverview.setImageBitmap(getActivity(), loadedImage);
            }
        });

        actionAdapter = new ArrayObjectAdapter();

        // A page counts as a series when it has no film and at least one playlist entry. Otherwise
        // getFilm() is read for the resume time below.
        isSerial = fullFilmPage.getFilm() == null && fullFilmPage != null && fullFilmPage.getPlaylist().size() > 0;
        if (isSerial)
        {
            String lastTitleSerial = null;
            int lastId = 0;

            int lastTitleSezon = 0;
            int lastSeria = 0;

            // Finds the first season flagged as last and, inside it, the first episode flagged as
            // last. Example: for seasons [A, B] where B is flagged, and B's episodes are titled
            // "1", "2" and "3" with "2" flagged, this gives season index 1, episode index 1 and
            // lastId 2.
            for (int i = 0; i < fullFilmPage.getPlaylist().size(); i++){
                if (fullFilmPage.getPlaylist().get(i).getLast())
                {
                    lastTitleSerial = fullFilmPage.getPlaylist().get(i).getTitle();
                    lastTitleSezon = i;
                    for (int s = 0; s < fullFilmPage.getPlaylist().get(i).getFilms().size(); s++)
                    {
                        if (fullFilmPage.getPlaylist().get(i).getFilms().get(s).getLast())
                        {
                            try {
                                // The episode title must parse as a number. If it does not, lastId
                                // stays 0 and the search stops, so no continue action is offered.
                                lastId = Integer.valueOf(fullFilmPage.getPlaylist().get(i).getFilms().get(s).getTitle());
                            } catch (Exception e) {
                                lastId = 0;
                                break;
                            }
                            lastSeria = s;
                            try {
                                // If this fails, last_time keeps its previous value.
                                last_time = fullFilmPage.getPlaylist().get(i).getFilms().get(s).getLast_time();
                            } catch (Exception e) {

                            }
                            break;
                        }
                    }
                    break;
                }
            }

            // Needs a flagged season and an episode whose title is a number above zero. The label
            // then reads: continue text, season title, that number, then the episode word.
            if (lastTitleSerial != null && lastId > 0) {
                chosedSeazon = lastTitleSezon;
                chosedSeria = lastSeria;

                mActionWatchContinue = new Action(ACTION_WATCH_CONTINUE, App.getStringFromSources(R.string.action_watch_continue) + " " + lastTitleSerial + " " + String.valueOf(lastId) + " " + App.getStringFromSources(R.string.seria));
                actionAdapter.add(mActionWatchContinue);
            }
        }
        else
        {
            // For a single film, the continue action appears only when the saved position is
            // positive.
            last_time = fullFilmPage.getFilm().getLast_time();
            if (last_time > 0) {

                // Splits the seconds into hours, minutes and seconds. Example: for 3725, seconds
                // is 5, hours is 1, and minutes is (3725 - 3600 - 5) / 60 = 2, giving " 01:02:05".
                // Each part is padded to two digits; hours of 100 or more keep all their digits.
                long seconds = last_time%60;
                long hours = (long) Math.floor(last_time/3600);
                long minutes = last_time - hours*3600 - seconds;
                if (minutes > 0)
                    minutes = minutes / 60;
                else
                    minutes = 0;

                String time = " ";

                String sHours = String.valueOf(hours);
                if (hours < 10) {
                    sHours = "0" + sHours;
                }

                String sMinutes = String.valueOf(minutes);
                if (minutes < 10) {
                    sMinutes = "0" + sMinutes;
                }

                String sSeconds = String.valueOf(seconds);
                if (seconds < 10) {
                    sSeconds = "0" + sSeconds;
                }

                time += sHours;
                time += ":" + sMinutes;
                time += ":" + sSeconds;

                // The time string starts with a space, so it is appended directly after the label
                // text.
                mActionWatchContinue = new Action(ACTION_WATCH_CONTINUE, App.getStringFromSources(R.string.action_watch_continue) + time);
                actionAdapter.add(mActionWatchContinue);
            }
        }

        // Watch and favorites are always added after the optional continue action, which keeps
        // continue at index 0.
        mActionWatch = new Action(ACTION_WATCH, App.getStringFromSources(R.string.action_watch));
        actionAdapter.add(mActionWatch);

        // The favorite label follows the server flag at load time; the favorites callbacks switch
        // it afterwards.
        int titleFavore = fullFilmPage.getFavorite() ? R.string.action_favorites_remove : R.string.action_favorites_add;
        mActionFavorite = new Action(ACTION_FAVORITES, App.getStringFromSources(titleFavore));
        actionAdapter.add(mActionFavorite);

        detailsOverview.setActionsAdapter(actionAdapter);

        mRowsAdapter.add(detailsOverview);

        /* block screens */

        List<String> photos = fullFilmPage.getPhotos();

        // The header id is 0 for the first row after the overview, and 1 for rows that come after
        // a screenshot row.
        int index_serie = 0;

        // The screenshot row is added only when there is at least one photo.
        if (photos.size() > 0)
        {
            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new CardPresenterSelector(getActivity()));
            HeaderItem header = new HeaderItem(index_serie, getString(R.string.header_films_screens));
            for (String url : photos) {
                Card screenCard = new Card();
                screenCard.setImageUrl(url);
                screenCard.setType(Card.Type.KINOGO_SCREEN_CARD);
                listRowAdapter.add(screenCard);
            }

            mRowsAdapter.add(new ListRow(header, listRowAdapter));

            index_serie++;
        }

        /* block playlist */

        if (fullFilmPage.getPlaylist() != null && fullFilmPage.getPlaylist().size() > 0)
        {
            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new CardPresenterSelector(getActivity()));
            HeaderItem header = new HeaderItem(index_serie, getString(R.string.header_seazons));
            int index_seazon = 0;
            for (Serial season : fullFilmPage.getPlaylist()) {
                Card seasonCard = new Card();
                // Each season card keeps its playlist index as its id, and a click uses that id as
                // the season to play.
                seasonCard.setId(index_seazon++);
                seasonCard.setImageUrl(fullFilmPage.getPoster());
                seasonCard.setType(Card.Type.KINOGO_SEAZON_CARD);
                seasonCard.setTitle(season.getTitle());
                listRowAdapter.add(seasonCard);
            }

            mRowsAdapter.add(new ListRow(header, listRowAdapter));
        }

        /* block recommend films */

        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new CardPresenterSelector(getActivity()));

        // The recommendation row is added even when the list is empty. Each card keeps the URL
        // that a click turns into a new Recommend.
        for (Recommend recommend : fullFilmPage.getRecomends()) {
            Card recommendCard = new Card();
            recommendCard.setTitle(recommend.getTitle());
            recommendCard.setImageUrl(recommend.getPoster());
            recommendCard.setUrl(recommend.getUrl());
            recommendCard.setType(Card.Type.MOVIE);

            listRowAdapter.add(recommendCard);
        }

        HeaderItem header = new HeaderItem(index_serie, getString(R.string.header_recommended));

        mRowsAdapter.add(new ListRow(header, listRowAdapter));

        setAdapter(mRowsAdapter);

        initializeBackground(card);
    }

    private void initializeBackground(DetailedCard data)
    {
        // The background is a fixed drawable with parallax, not the poster.
        mDetailsBackground.enableParallax();
        mDetailsBackground.setCoverBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.background_tv));
    }

    private void setupEventListeners()
    {
        setOnItemViewSelectedListener(this);
        setOnItemViewClickedListener(this);
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                              RowPresenter.ViewHolder rowViewHolder, Row row)
    {
        // Both actions and cards arrive here; handlers run only after the page has loaded, because
        // that is when the listeners are attached.
        if (item instanceof Action) {
            final Action action = (Action) item;

            if (action.getId() == ACTION_WATCH) {

                // Watch always starts from the first season at time zero and passes no episode.
                chosedSeazon = 0;

                Intent intent = new Intent(getActivity().getBaseContext(), VideoKinogoExoActivity.class);
                Bundle args = new Bundle();
                // The page reaches the player through a static field rather than the bundle, so it
                // must be set before the activity starts.
                VideoKinogoExoActivity.fullFilmPage = fullFilmPage;
                args.putSerializable("seazon", chosedSeazon);
                args.putSerializable("time", (long)0);
                intent.putExtras(args);
                startActivityForResult(intent, 1);

            }
            else if (action.getId() == ACTION_WATCH_CONTINUE) {

                Intent intent = new Intent(getActivity().getBaseContext(), VideoKinogoExoActivity.class);
                Bundle args = new Bundle();

                VideoKinogoExoActivity.fullFilmPage = fullFilmPage;
                args.putSerializable("seazon", chosedSeazon);
                args.putSerializable("seria", chosedSeria);
                args.putSerializable("time", last_time);
                intent.putExtras(args);
                startActivityForResult(intent, 1);

            }
            else if (action.getId() == ACTION_FAVORITES)
            {
                // Both branches post the same fields, and a delete value of "1" asks the server to
                // remove the entry. Errors are ignored, so on failure the flag and the label stay
                // as they were.
                API.Builder builder = (API.Builder) new API.Builder("https://api.movies.example/api/v16/favorites")
                    .addParam("url", fullFilmPage.getUrl())
                    .addParam("title", fullFilmPage.getTitle())
                    .addParam("description", fullFilmPage.getDescription())
                    .addParam("poster", fullFilmPage.getPoster())
                    .setCallbackError(new APIService.CallbackError(){
                        @Override
                        public void exec(VolleyError error) {

                        }
                    });

                if (fullFilmPage.getFavorite())
                {
                    builder.addParam("delete", "1")
                            .setCallback(new APIService.Callback(){
                                @Override
                                public void exec(String response) {

                                    // After the server answers, the local flag, the clicked
                                    // action's label and the adapter refresh change together, so
                                    // the next click sends the opposite request.
                                    fullFilmPage.setFavorite(false);

                                    action.setLabel1(App.getStringFromSources(R.string.action_favorites_add));

                                    actionAdapter.notifyArrayItemRangeChanged(0, actionAdapter.size());

                                    showToast(R.string.details_favorites_removed);
                                }
                            })
                            .post();
                }
                else {
                    builder
                            .setCallback(new APIService.Callback() {
                                @Override
                                public void exec(String response) {

                                    fullFilmPage.setFavorite(true);

                                    action.setLabel1(App.getStringFromSources(R.string.action_favorites_remove));

                                    actionAdapter.notifyArrayItemRangeChanged(0, actionAdapter.size());

                                    showToast(R.string.details_favorites_added);
                                }
                            })
                            .post();
                }
            }
        }

        if (item instanceof Card)
        {

            Card card = (Card) item;

            Intent intent;

            switch (card.getType())
            {
                case MOVIE:

                    // Rebuilds a Recommend from the card, since the details activity reads one
                    // under "movie".
                    Recommend recommend = new Recommend(card.getTitle(), card.getUrl(), card.getImageUrl());
                    recommend.setPoster(card.getImageUrl());

                    intent = new Intent(getActivity().getBaseContext(), DetailViewKinogoActivity.class);
                    Bundle args = new Bundle();
                    args.putSerializable("movie", recommend);
                    intent.putExtras(args);
                    startActivityForResult(intent, 1);

                    // Finishing this activity means going back from the new page does not return
                    // here.
                    getActivity().finish();

                    break;
                case KINOGO_SEAZON_CARD:

                    // The card id is the season's playlist index; no episode or time is passed.
                    chosedSeazon = card.getId();

                    intent = new Intent(getActivity().getBaseContext(), VideoKinogoExoActivity.class);
                    args = new Bundle();

                    VideoKinogoExoActivity.fullFilmPage = fullFilmPage;
                    args.putSerializable("seazon", chosedSeazon);
                    intent.putExtras(args);
                    startActivityForResult(intent, 1);

                    break;

            }

        }
    }

    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                               RowPresenter.ViewHolder rowViewHolder, Row row)
    {
        // Index 0 is the overview row. Any row below it gets the related background color, and
        // returning to the overview clears it.
        if (mRowsAdapter.indexOf(row) > 0) {
            int color = App.getColorFromSources(R.color.detail_view_related_background);
            getView().setBackgroundColor(color);
        } else {
            getView().setBackground(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Without result data, the actions keep their current labels.
        if (data == null) {
            return;
        }

        switch(requestCode) {

            // Every launch here uses request code 1. The player returns its position under the
            // keys sezon, seria and last_time, each defaulting to 0.
            case 1:
                chosedSeazon = data.getIntExtra("sezon", 0);
                chosedSeria = data.getIntExtra("seria", 0);
                last_time = data.getLongExtra("last_time", 0);

                if (actionAdapter != null) {

                    if (isSerial) {
                        // The indexes from the player are used directly against the playlist. As on
                        // the first load, an episode title that is not a number offers no continue.
                        String lastTitleSerial = fullFilmPage.getPlaylist().get(chosedSeazon).getTitle();
                        int lastId;
                        try {
                            lastId = Integer.valueOf(fullFilmPage.getPlaylist().get(chosedSeazon).getFilms().get(chosedSeria).getTitle());
                        } catch (NumberFormatException e) {
                            break;
                        }

                        String newLabel = App.getStringFromSources(R.string.action_watch_continue) + " " + lastTitleSerial + " " + String.valueOf(lastId) + " " + App.getStringFromSources(R.string.seria);
                        // Fewer than 3 actions means only watch and favorites exist, so the
                        // continue action is inserted at index 0. Otherwise index 0 already holds
                        // it and only its label changes.
                        if (actionAdapter.size() < 3) {
                            mActionWatchContinue = new Action(ACTION_WATCH_CONTINUE, newLabel);
                            actionAdapter.add(0, mActionWatchContinue);

                        } else {
                            ((Action) actionAdapter.get(0)).setLabel1(newLabel);
                        }

                        // Refreshes every action so the row redraws the new label.
                        actionAdapter.notifyArrayItemRangeChanged(0, actionAdapter.size());
                    }
                    else
                    {
                        // Uses the same formatting as setupUi: 3725 seconds shows as " 01:02:05".
                        if (last_time > 0)
                        {
                            long seconds = last_time%60;
                            long hours = (long) Math.floor(last_time/3600);
                            long minutes = last_time - hours*3600 - seconds;
                            if (minutes > 0)
                                minutes = minutes / 60;
                            else
                                minutes = 0;

                            String time = " ";

                            String sHours = String.valueOf(hours);
                            if (hours < 10) {
                                sHours = "0" + sHours;
                            }

                            String sMinutes = String.valueOf(minutes);
                            if (minutes < 10) {
                                sMinutes = "0" + sMinutes;
                            }

                            String sSeconds = String.valueOf(seconds);
                            if (seconds < 10) {
                                sSeconds = "0" + sSeconds;
                            }

                            time += sHours;
                            time += ":" + sMinutes;
                            time += ":" + sSeconds;

                            String newLabel = App.getStringFromSources(R.string.action_watch_continue) + time;

                            if (actionAdapter.size() < 3) {
                                mActionWatchContinue = new Action(ACTION_WATCH_CONTINUE, newLabel);
                                actionAdapter.add(0, mActionWatchContinue);
                            } else {
                                ((Action) actionAdapter.get(0)).setLabel1(newLabel);
                            }

                            actionAdapter.notifyArrayItemRangeChanged(0, actionAdapter.size());
                        }
                        else
                        {
                            // A zero position removes the continue action, which is the first item
                            // whenever there are three.
                            if (actionAdapter.size() > 2)
                            {
                                actionAdapter.removeItems(0, 1);
                            }
                            actionAdapter.notifyArrayItemRangeChanged(0, actionAdapter.size());
                        }
                    }
                }

                break;
        }
    }

    /**
     * Resolves the message text through App before showing it.
     */
    void showToast(int msgId)
    {
        Toast.makeText(getActivity(), App.getStringFromSources(msgId), Toast.LENGTH_SHORT).show();
    }

}
