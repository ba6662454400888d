/*
 * Shows one category's films as a three-column card grid and pages through them. A page passed in
 * through setData is shown at once. Otherwise onViewCreated fetches page one through API.Builder,
 * parses the JSON into Page.Response with Gson and appends its films. While more pages exist, a
 * trailing load-more card is kept; clicking it fetches the next page, and clicking a film opens
 * DetailViewKinogoActivity.
 */
package by.evrodor.movies;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import by.evrodor.movies.Cards.Card;
import by.evrodor.movies.Details.DetailViewKinogoActivity;
import by.evrodor.movies.Presenters.CardPresenterSelector;

import com.android.volley.error.VolleyError;
import com.example.movieclasses.APIService;
import com.example.movieclasses.Classes.Category;
import com.example.movieclasses.Classes.Page;
import com.example.movieclasses.Classes.PrevFilm;
import com.google.gson.Gson;

public class FilmsPage extends GridFragment {

    private static final int COLUMNS = 3;
    private final int ZOOM_FACTOR = 1;
    public ArrayObjectAdapter mAdapter;

    /**
     * Built in onCreate; hides the spinner, then passes the error to the handler registered on
     * App.
     */
    APIService.CallbackError errorLoading;

    private Page currentPage = null;
    private Category category = null;
    /**
     * Adapter index of the last film card added, or -1 while there is none. New films are inserted
     * after it, and the load-more card sits just past it.
     */
    int loadedCardIndex = -1;

    /**
     * Must be called before onViewCreated for the given page to be shown without a request. With a
     * null page, loadData fetches the given category instead.
     */
    public void setData(Page currentPage, Category category) {
        this.currentPage = currentPage;
        this.category = category;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        errorLoading = new APIService.CallbackError() {
            @Override
            public void exec(VolleyError error) {
                setLoading(false);
                App.getInstance().getCallbackErrorLoading().exec(error);
            }
        };

        // The presenter and adapter are installed before the view exists because
        // GridFragment.onViewCreated builds the grid from the presenter.
        setupAdapter();

        BrowseFragment.MainFragmentAdapter mainFragmentAdapter = getMainFragmentAdapter();
        mainFragmentAdapter.getFragmentHost()
                .notifyDataReady(mainFragmentAdapter);


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadData();

    }

    public void setupAdapter() {
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(ZOOM_FACTOR);
        gridPresenter.setNumberOfColumns(COLUMNS);
        setGridPresenter(gridPresenter);
        CardPresenterSelector cardPresenterSelector = new CardPresenterSelector(getActivity());

        mAdapter = new ArrayObjectAdapter(cardPresenterSelector);

        setAdapter(mAdapter);

        setOnItemViewClickedListener(new OnItemViewClickedListener(){
            @Override
            public void onItemClicked(Presenter.ViewHolder itemHolder, Object item,
                                      RowPresenter.ViewHolder rowHolder, Row row) {
                OnItemClicked(itemHolder, item, rowHolder, row);
            }
        });

    }

    public void OnItemClicked(Presenter.ViewHolder itemHolder, Object item,
                              RowPresenter.ViewHolder rowHolder, Row row) {
        // Clicks are ignored while a page request runs, so a second load-more click cannot start a
        // duplicate request.
        if (isLoading())
            return;

        Card card = (Card) item;
        if (card.getType() == Card.Type.SIDE_INFO_LOAD_MORE) {
            loadMore();
        } else {
            Intent intent = new Intent(getActivity().getBaseContext(), DetailViewKinogoActivity.class);
            Bundle bundle = new Bundle();
            // The film goes to the details screen as a serializable PrevFilm under the "movie"
            // key.
            bundle.putSerializable("movie", (new PrevFilm(card.getTitle(),
                    card.getUrl(), card.getImageUrl(), card.getExtraText())));
            intent.putExtras(bundle);

            startActivity(intent);
        }

    }

    public void loadData() {
        if (currentPage != null) {
            AddPageToAdapter(currentPage);
            setLoadMore(currentPage.isNexPage());
        } else {
            setLoading(true);

            // Without a category, the literal text "null" goes into the request path.
            String category_id = (category != null) ? String.valueOf(category.getId()) : "null";
            new API.Builder("https://api.movies.example/api/v16/category/" + category_id + "/" + 1)
                    .setCallback(new APIService.Callback() {
                        @Override
                        public void exec(String res) {

                            Gson gson = new Gson();

                            Page.Response response = gson.fromJson(res, Page.Response.class);

                            currentPage = response.message;

                            AddPageToAdapter(currentPage);

                            setLoading(false);

                            setLoadMore(currentPage.isNexPage());
                        }
                    })
                    .setCallbackError(errorLoading)
                    .get();
        }
    }

    void setLoadMore(boolean isLoadMore) {
        // Adds the load-more card only when the page says another page follows; the card always
        // goes at the end of the adapter.
        if (!isLoadMore)
            return;

        Card card = new Card();
        card.setType(Card.Type.SIDE_INFO_LOAD_MORE);
        mAdapter.add(card);
    }

    public void loadMore() {
        if (currentPage != null) {

            if (currentPage.isNexPage()) {
                setLoading(true);

                String category_id = (currentPage.getCategory() != null) ? String.valueOf(currentPage.getCategory().getId()) : "null";
                // Requests the page after the current one, for example page 3 once page 2 is
                // loaded, using the category stored on the page.
                new API.Builder("https://api.movies.example/api/v16/category/" + category_id + "/" + (currentPage.getCurrentPage() + 1))
                        .setCallback(new APIService.Callback() {
                            @Override
                            public void exec(String res) {

                                Gson gson = new Gson();

                                Page.Response response = gson.fromJson(res, Page.Response.class);

                                currentPage = response.message;

                                AddPageToAdapter(currentPage);

                                setLoading(false);

                                setLoadMore(currentPage.isNexPage());
                            }
                        })
                        .setCallbackError(errorLoading)
                        .get();
            }
        }
    }

    /**
     * Appends films after loadedCardIndex, then selects the film that was last before. Example:
     * for a first page of 20 films, loadedCardIndex is -1 and the adapter is empty, so nothing is
     * removed and the films land at 0 to 19; setLoadMore then adds a card at 20. For the next
     * page, size 21 exceeds 19 + 1, so the card at 20 is removed, the new films fill 20 onward and
     * position 19 is selected.
     */
    private void AddPageToAdapter(Page page) {
        int selectPosition = loadedCardIndex;
        // drop the trailing "load more" card before appending the new page
        if ((mAdapter.size() > 0) && (mAdapter.size() > loadedCardIndex + 1))
            mAdapter.removeItems(mAdapter.size() - 1, 1);

        for (int i = 0; i < page.getFilms().size(); i++) {
            loadedCardIndex ++;
            Card card = new Card();
            card.setType(Card.Type.SIDE_INFO);
            card.setTitle(page.getFilms().get(i).getTitle());
            card.setUrl(page.getFilms().get(i).getUrl());
            card.setExtraText(page.getFilms().get(i).getDescription());
            card.setImageUrl(page.getFilms().get(i).getPoster());

            mAdapter.add(loadedCardIndex, card);
        }

        // On the first page selectPosition is -1, so the grid keeps its default selection.
        if (selectPosition > -1) {
            setSelectedPosition(selectPosition);
        }
    }
}
