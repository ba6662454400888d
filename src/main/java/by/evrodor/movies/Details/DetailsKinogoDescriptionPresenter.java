/*
 * Renders the text part of the details overview from a DetailedCard: the title goes to the primary
 * text view and the body text to the extra text view. Views are found through a ResourceCache that
 * each presenter instance owns. Unbinding does nothing.
 */
package by.evrodor.movies.Details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import by.evrodor.movies.Models.DetailedCard;
import by.evrodor.movies.R;
import by.evrodor.movies.Utils.ResourceCache;

import javax.inject.Inject;

public class DetailsKinogoDescriptionPresenter extends Presenter
{
    private ResourceCache mResourceCache = new ResourceCache();

    private Context mContext;

    @Inject
    public DetailsKinogoDescriptionPresenter(Context context)
    {
        mContext = context;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // With a null root, the layout's own root layout parameters are not applied at inflation.
        return new Presenter.ViewHolder(inflater.inflate(R.layout.detail_view_content_kinogo, null));
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item)
    {
        TextView titleView =
                (TextView) mResourceCache.getViewById(viewHolder.view, R.id.primary_text);
        TextView extraTextView =
                (TextView) mResourceCache.getViewById(viewHolder.view, R.id.extra_text);

        // Every bound item must be a DetailedCard; any other type throws ClassCastException.
        DetailedCard card = (DetailedCard) item;

        titleView.setText(card.getTitle());
        extraTextView.setText(card.getText());

    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder)
    {
    }

}
