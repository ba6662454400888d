/*
 * Maps every Card to one of three shared CardPresenter instances, so all cards in a group share
 * the same image size and card layout.
 */
package by.evrodor.movies.Presenters;

import android.content.Context;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import by.evrodor.movies.Cards.Card;
import by.evrodor.movies.R;

/**
 * Picks the presenter by card type: posters (films, recommended films, seasons), wide
 * screenshots without text, and plain tiles (load more, previous page, channels, settings).
 */
public class CardPresenterSelector extends PresenterSelector {
    private final Presenter mPosterPresenter;
    private final Presenter mScreenPresenter;
    private final Presenter mTilePresenter;

    /**
     * The presenters are built once per selector, so their pixel sizes are resolved against the
     * context given here.
     */
    public CardPresenterSelector(Context context) {
        mPosterPresenter = new CardPresenter(context, R.dimen.tv_card_poster_width, R.dimen.tv_card_poster_height, BaseCardView.CARD_TYPE_INFO_UNDER);
        // CARD_TYPE_MAIN_ONLY shows no title or content area, so screenshots appear as bare
        // images.
        mScreenPresenter = new CardPresenter(context, R.dimen.tv_card_screen_width, R.dimen.tv_card_screen_height, BaseCardView.CARD_TYPE_MAIN_ONLY);
        mTilePresenter = new CardPresenter(context, R.dimen.tv_card_tile_width, R.dimen.tv_card_tile_height, BaseCardView.CARD_TYPE_INFO_UNDER);
    }

    @Override
    public Presenter getPresenter(Object item) {
        // The item must be a Card, or the cast fails. Types without their own case, such as
        // CHANNEL or SETTINGS, fall through to the tile presenter.
        switch (((Card) item).getType()) {
            case SIDE_INFO:
            case MOVIE:
            case KINOGO_SEAZON_CARD:
                return mPosterPresenter;
            case KINOGO_SCREEN_CARD:
                return mScreenPresenter;
            default:
                return mTilePresenter;
        }
    }
}
