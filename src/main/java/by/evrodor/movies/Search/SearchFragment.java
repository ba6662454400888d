/*
 * Leanback search screen that sends the submitted query to the remote search endpoint one page at
 * a time and shows each page as a single row of cards. A submit resets paging to page 1. Clicking
 * the leading or trailing paging card requests the neighbouring page, and clicking a film card
 * opens the detail screen for that film. The shared isSearch flag allows only one request at a
 * time: it is set before each request and cleared by the success callback or the shared error
 * callback. currentPage holds the last page the server returned, and the next or previous page
 * number is derived from it.
 */
package by.evrodor.movies.Search;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchBar;
import androidx.leanback.widget.SearchEditText;
import androidx.leanback.widget.SpeechOrbView;

import by.evrodor.movies.API;
import by.evrodor.movies.App;
import by.evrodor.movies.Cards.Card;
import by.evrodor.movies.Details.DetailViewKinogoActivity;
import by.evrodor.movies.Details.SpinnerFragment;
import by.evrodor.movies.Presenters.CardPresenterSelector;
import by.evrodor.movies.R;

import com.android.volley.error.VolleyError;
import com.example.movieclasses.APIService;
import com.example.movieclasses.Classes.Page;
import com.example.movieclasses.Classes.PrevFilm;
import com.google.gson.Gson;

public class SearchFragment extends androidx.leanback.app.SearchFragment implements androidx.leanback.app.SearchFragment.SearchResultProvider {

    private static final String TAG = "SearchFragment";
    private static final int REQUEST_SPEECH = 0x00000010;
    /**
     * True while a search request is running; loadRows and loadMore(int) return early while it is
     * set, so repeated submits or paging clicks are dropped rather than queued.
     */
    boolean isSearch = false;
    private ArrayObjectAdapter mRowsAdapter;
    private String mQuery;
    private SearchBar mSearchBar;
    private SearchEditText searchEditText;
    SpeechOrbView mSpeechOrbView;
    /**
     * Null until the first submit, then a new page numbered 1, then whatever page the server last
     * returned; loadMore(boolean) does nothing while it is null.
     */
    private Page currentPage;
    /**
     * One spinner instance is reused for every request.
     */
    SpinnerFragment mSpinnerFragment = new SpinnerFragment();

    private void showSpinner() {
        try {
            // Removing first means a second showSpinner call while a spinner is showing does not
            // attach the same fragment twice.
            hideSpinner();
            getFragmentManager().beginTransaction().add(R.id.search_fragment, mSpinnerFragment).commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    private void hideSpinner() {
        try {
            // Any exception from the transaction is swallowed, so a callback that arrives after
            // the fragment has lost its manager does nothing instead of crashing.
            getFragmentManager().beginTransaction().remove(mSpinnerFragment).commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The search bar is found inside the leanback search frame of the view the superclass
        // built; onViewCreated looks it up again afterwards.
        mSearchBar = ((FrameLayout) v.findViewById(R.id.lb_search_frame)).findViewById(R.id.lb_search_bar);
        mSpeechOrbView = mSearchBar.findViewById(R.id.lb_search_bar_speech_orb);
        if (mSpeechOrbView != null) {
            // The speech orb is reused as a back button
            final ImageView icon = mSpeechOrbView.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.back_black);
            mSpeechOrbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishing the host activity leaves the search screen.
                    getActivity().finish();
                }
            });
        }
        searchEditText = v.findViewById(R.id.lb_search_text_editor);

        return v;
    }

    public void onBack() {
        // Relies on onCreateView having found the orb, because the field is used without a null
        // check.
        mSpeechOrbView.requestFocus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The results adapter holds at most one ListRow, because every page load clears it before
        // adding the new row.
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setSearchResultProvider(this);
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (item instanceof Card) {
                    Card card = (Card) item;

                    // Paging cards are recognised by type only; the page to load comes from
                    // currentPage, not from the card.
                    if (card.getType() == Card.Type.SIDE_INFO_LOAD_MORE) {
                        loadMore(true);
                    }
                    if (card.getType() == Card.Type.SIDE_INFO_LOAD_MORE_BACK) {
                        loadMore(false);
                    }
                    if (card.getType() == Card.Type.SIDE_INFO) {
                        Intent intent = new Intent(getActivity().getBaseContext(), DetailViewKinogoActivity.class);
                        Bundle bundle = new Bundle();
                        // The detail screen receives the film rebuilt from the card's title, URL,
                        // image URL and extra text under the key "movie".
                        bundle.putSerializable("movie", new PrevFilm(card.getTitle(), card.getUrl(), card.getImageUrl(), card.getExtraText()));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }

            }
        });
        // Starts with an empty query and submit set to false, so nothing is requested until the
        // user submits.
        setSearchQuery("", false);

    }

    public boolean hasPermission(final Context context, final String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSearchBar = view.findViewById(R.id.lb_search_bar);

    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return mRowsAdapter;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {

        // Typing alone never starts a request; only a submit does.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The query is stored so that later paging requests reuse it.
        mQuery = query;
        loadRows();
        return true;
    }

    private void loadRows() {
        // A submit made while a request is running is ignored, and the previous results stay on
        // screen.
        if (isSearch) return;

        mRowsAdapter.clear();

        // Resets paging; loadMore(1) then requests page 1 directly instead of deriving it from the
        // old page.
        currentPage = new Page();
        currentPage.setCurrentPage(1);
        loadMore(1);


    }

    /**
     * Requests the page after or before the current one: with page 3 showing, next asks for 4 and
     * back asks for 2. The row is cleared first, before the null check here and before
     * loadMore(int) checks isSearch.
     */
    public void loadMore(boolean isNext) {
        mRowsAdapter.clear();
        if (currentPage == null) return;
        if (isNext) {
            loadMore(currentPage.getCurrentPage() + 1);
        } else {
            loadMore(currentPage.getCurrentPage() - 1);
        }
    }

    /**
     * Shared failure path: it hides the spinner and clears isSearch so a new search can start,
     * then passes the error to the app-wide loading error callback.
     */
    private APIService.CallbackError error = new APIService.CallbackError() {
        @Override
        public void exec(VolleyError error) {
            hideSpinner();
            isSearch = false;
            App.getInstance().getCallbackErrorLoading().exec(error);
        }
    };

    private void loadMore(int page) {
        if (isSearch) return;
        // Set before the request is sent; only the success callback or the error callback clears
        // it.
        isSearch = true;
        showSpinner();
        // The stored query and the page number are sent as parameters to the search endpoint with
        // a GET.
        new API.Builder("https://api.movies.example/api/v16/search").addParam("query", mQuery).addParam("page", String.valueOf(page))
                .setCallback(new APIService.Callback() {
                    @Override
                    public void exec(String result) {
                        // The JSON body is parsed into a response whose message field holds the
                        // returned page.
                        Page.Response resp = new Gson().fromJson(result, Page.Response.class);
                        AddPageToAdapter(resp.message);
                        isSearch = false;
                    }
                }).setCallbackError(new APIService.CallbackError() {
            @Override
            public void exec(VolleyError error) {
                SearchFragment.this.error.exec(error);
            }
        }).get();
    }

    private void AddPageToAdapter(Page resultPage) {
        hideSpinner();
        // Replacing currentPage with the server's page makes its page number the base for the next
        // paging click.
        currentPage = resultPage;
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new CardPresenterSelector(getActivity()));
        int title = R.string.result_search;
        // When the page has no films, the header uses the empty-result string, but the row is
        // still added.
        if (resultPage.getFilms().size() <= 0) title = R.string.result_search_empty;

        String resultsFound = getContext().getString(title);
        HeaderItem header = new HeaderItem(resultsFound);
        ListRow row = new ListRow(header, listRowAdapter);
        mRowsAdapter.add(row);


        // Any back card goes first and any next card goes last, so the paging cards sit at the two
        // ends of the row around the films.
        if (resultPage.isPrevPage()) {
            Card card = new Card();
            card.setType(Card.Type.SIDE_INFO_LOAD_MORE_BACK);
            listRowAdapter.add(card);
        }
        for (int j = 0; j < resultPage.getFilms().size(); j++) {
            Card card = new Card();
            card.setType(Card.Type.SIDE_INFO);
            card.setTitle(resultPage.getFilms().get(j).getTitle());
            card.setUrl(resultPage.getFilms().get(j).getUrl());
            // The description is stored as extra text, which the click handler passes on to the
            // detail screen.
            card.setExtraText(resultPage.getFilms().get(j).getDescription());
            card.setImageUrl(resultPage.getFilms().get(j).getPoster());
            listRowAdapter.add(card);
        }
        if (currentPage.isNexPage()) {

            Card card = new Card();
            card.setType(Card.Type.SIDE_INFO_LOAD_MORE);
            listRowAdapter.add(card);
        }

        getRowsFragment().setSelectedPosition(1, true);
    }


}
