/*
 * Builds a four-column grid of SETTINGS cards from two parallel arrays, then tells the hosting
 * BrowseFragment that its data is ready. SCREENS and TITLES are indexed together, so they must
 * keep the same length and order. Each card's id is its index, and a click uses that id to pick
 * the activity class to start.
 */
package by.evrodor.movies;

import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import by.evrodor.movies.Cards.Card;
import by.evrodor.movies.Presenters.CardPresenterSelector;

/**
 * Page of the settings row: one card per screen (settings, purchases, ads), the card id being the
 * index of the screen in SCREENS.
 */
public class SettingsPage extends GridFragment {

    private static final int COLUMNS = 4;
    private static final int ZOOM_FACTOR = 1;
    /**
     * Adding a screen here means adding its title at the same index in TITLES.
     */
    private static final Class[] SCREENS = {SettingsActivity.class, ProductsActivity.class, AdsActivity.class};
    private static final int[] TITLES = {R.string.settings_title, R.string.products_title, R.string.ads_title};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(ZOOM_FACTOR);
        gridPresenter.setNumberOfColumns(COLUMNS);
        setGridPresenter(gridPresenter);

        ArrayObjectAdapter adapter = new ArrayObjectAdapter(new CardPresenterSelector(getActivity()));
        for (int i = 0; i < SCREENS.length; i++) {
            Card card = new Card();
            card.setType(Card.Type.SETTINGS);
            card.setId(i);
            card.setTitle(getString(TITLES[i]));
            adapter.add(card);
        }
        setAdapter(adapter);

        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemHolder, Object item,
                                      RowPresenter.ViewHolder rowHolder, Row row) {
                Card card = (Card) item;
                // Example: the second card has id 1, so clicking it starts ProductsActivity.
                startActivity(new Intent(getActivity().getBaseContext(), SCREENS[card.getId()]));
            }
        });

        BrowseFragment.MainFragmentAdapter mainFragmentAdapter = getMainFragmentAdapter();
        // This signals the host that the page's content is ready, so it comes last, after the
        // adapter and the click listener are set.
        mainFragmentAdapter.getFragmentHost().notifyDataReady(mainFragmentAdapter);
    }
}
