/*
 * Creates one ImageCardView per holder, with size, card type and scale type fixed at construction,
 * and then binds each item to it. Binding chooses the title, fills the content text, and either
 * starts an asynchronous image load or sets a colour drawable. Unbinding cancels the pending load
 * and clears the image, so a recycled view never shows another card's picture.
 * CardPresenterSelector builds three instances that differ only in their dimensions and card type.
 */
package by.evrodor.movies.Presenters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import by.evrodor.movies.Cards.Card;
import by.evrodor.movies.R;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Draws a Card as an ImageCardView of a fixed image size. A card with an image url shows the
 * loaded image; a card without one shows a solid colour of its type.
 */
public class CardPresenter extends Presenter {
    private final Context mContext;
    private final int mWidth;
    private final int mHeight;
    private final int mCardType;

    public CardPresenter(Context context, int widthRes, int heightRes, int cardType) {
        mContext = context;
        // The dimension resources are converted to pixels once, here, rather than at every bind.
        mWidth = context.getResources().getDimensionPixelSize(widthRes);
        mHeight = context.getResources().getDimensionPixelSize(heightRes);
        mCardType = cardType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageCardView cardView = new ImageCardView(mContext);
        // Both focus flags are set so the card can take focus from the remote and from touch.
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        cardView.setCardType(mCardType);
        cardView.setMainImageDimensions(mWidth, mHeight);
        cardView.setMainImageScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Card card = (Card) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;

        String title = card.getTitle();
        // Load-more cards ignore their own title. For example, a SIDE_INFO_LOAD_MORE card always
        // shows the tv_card_load_more string, whatever title it was given.
        if (card.getType() == Card.Type.SIDE_INFO_LOAD_MORE) {
            title = mContext.getString(R.string.tv_card_load_more);
        } else if (card.getType() == Card.Type.SIDE_INFO_LOAD_MORE_BACK) {
            title = mContext.getString(R.string.tv_card_load_back);
        }
        cardView.setTitleText(title);
        cardView.setContentText(card.getExtraText());

        if (card.getImageUrl() != null) {
            ImageLoader.getInstance().displayImage(card.getImageUrl(), cardView.getMainImageView());
        } else {
            // This colour is the fallback for every type without an image other than CHANNEL and
            // SETTINGS, such as the load-more cards.
            int color = R.color.tv_card_action;
            if (card.getType() == Card.Type.CHANNEL) {
                color = R.color.tv_card_channel;
            } else if (card.getType() == Card.Type.SETTINGS) {
                color = R.color.tv_card_settings;
            }
            cardView.setMainImage(new ColorDrawable(mContext.getColor(color)));
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        ImageLoader.getInstance().cancelDisplayTask(cardView.getMainImageView());
        cardView.setMainImage(null);
    }
}
