/*
 * Shows the channel list as a four-column grid of cards and opens the channel player when a card
 * is clicked. onCreate builds the grid presenter, the adapter and the click listener, then tells
 * the browse host that the page is ready. onViewCreated starts loadData, which fetches the list
 * and keeps the parsed response in channels. It then fills the adapter with one card per channel.
 * The click handler reuses that same response object, writing the clicked id into it before
 * passing it on, so each click acts on whatever list the last successful load stored.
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
import by.evrodor.movies.Presenters.CardPresenterSelector;
import by.evrodor.movies.Video.TVVideoActivity;

import com.android.volley.error.VolleyError;
import com.example.movieclasses.APIService;
import com.example.movieclasses.Classes.Channel;
import com.example.movieclasses.TVUtils;
import com.google.gson.Gson;

/**
 * Channels page of the browse screen: one card per channel from /channels. A click opens
 * TVVideoActivity with the whole list under "channels" and the clicked channel as selected_id.
 */
public class TVPage extends GridFragment {

    private static final int COLUMNS = 4;
    /**
     * Passed to VerticalGridPresenter as its focus zoom factor.
     */
    private static final int ZOOM_FACTOR = 1;
    private ArrayObjectAdapter mAdapter;
    /**
     * Shared by loadData, which replaces it on each successful load, and the click handler, which
     * sends it on; it stays null until the first load succeeds.
     */
    private Channel.Response channels = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(ZOOM_FACTOR);
        gridPresenter.setNumberOfColumns(COLUMNS);
        setGridPresenter(gridPresenter);

        // loadData fills this adapter, and the presenter selector chooses how each card is drawn.
        mAdapter = new ArrayObjectAdapter(new CardPresenterSelector(getActivity()));
        setAdapter(mAdapter);

        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemHolder, Object item,
                                      RowPresenter.ViewHolder rowHolder, Row row) {
                Card card = (Card) item;
                // The id is the Channel id that loadData copied into the card, so the player gets
                // the full list plus which entry to start with.
                channels.selected_id = card.getId();

                Intent intent = new Intent(getActivity().getBaseContext(), TVVideoActivity.class);
                Bundle bundle = new Bundle();
                // The whole Response travels as one Serializable extra; Channel is Serializable
                // too, so the nested channels list goes with it.
                bundle.putSerializable("channels", channels);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Readiness is reported at once in onCreate; the cards arrive later, when loadData's
        // callback runs.
        BrowseFragment.MainFragmentAdapter mainFragmentAdapter = getMainFragmentAdapter();
        mainFragmentAdapter.getFragmentHost().notifyDataReady(mainFragmentAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fetch starts only once the view exists, and each recreation of the view fetches the
        // list again.
        loadData();
    }

    private void loadData() {
        // Both the success callback and the error callback call setLoading(false), so the loading
        // state always ends either way.
        setLoading(true);

        API.Builder builder = new API.Builder("https://api.movies.example/api/v16/channels");
        TVUtils.formatChannelsBuilder(builder, App.getInstance().getBaseContext());
        builder.setCallback(new APIService.Callback() {
            @Override
            public void exec(String response) {
                // The response is replaced as a whole, so a later click sends the newest list.
                channels = new Gson().fromJson(response, Channel.Response.class);

                // The adapter is cleared before the refill so that a reload does not duplicate
                // cards; an empty channels list leaves the grid empty.
                mAdapter.clear();
                for (Channel channel : channels.channels) {
                    Card card = new Card();
                    // Only the type, the id and the name are copied; the stream URLs stay in
                    // channels for the player.
                    card.setType(Card.Type.CHANNEL);
                    card.setId(channel.getId());
                    card.setTitle(channel.getName());
                    mAdapter.add(card);
                }

                setLoading(false);
            }
        }).setCallbackError(new APIService.CallbackError() {
            @Override
            public void exec(VolleyError error) {
                setLoading(false);
                // The spinner is hidden first, then the error goes to the app-wide loading error
                // handler.
                App.getInstance().getCallbackErrorLoading().exec(error);
            }
        }).get();
    }
}
