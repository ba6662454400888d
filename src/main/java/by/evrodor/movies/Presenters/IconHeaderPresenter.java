/*
 * Lets the default header binding set the name, then adds the icon as the end compound drawable of
 * the same TextView.
 */
package by.evrodor.movies.Presenters;

import android.widget.TextView;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderPresenter;

import by.evrodor.movies.Models.HeaderItemModel;
import by.evrodor.movies.R;

/**
 * Draws a browse row header as leanback's own header does, with the HeaderItemModel's icon (if it
 * has one) after the name.
 */
public class IconHeaderPresenter extends RowHeaderPresenter {

    public IconHeaderPresenter() {
        super(R.layout.lb_header);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        super.onBindViewHolder(viewHolder, item);
        // A null row or a plain HeaderItem gives icon 0, which clears the end drawable so a
        // recycled header loses any previous icon.
        HeaderItem header = item == null ? null : ((Row) item).getHeaderItem();
        int icon = header instanceof HeaderItemModel ? ((HeaderItemModel) header).getIconResId() : 0;
        TextView name = (TextView) viewHolder.view;
        // This leaves 12 pixels between the name and the icon.
        name.setCompoundDrawablePadding(12);
        name.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, icon, 0);
    }
}
