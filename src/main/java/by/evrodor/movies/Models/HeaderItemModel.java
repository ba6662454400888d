/*
 * Adds an icon resource id to leanback's HeaderItem; IconHeaderPresenter reads it and treats 0 as
 * no icon.
 */
package by.evrodor.movies.Models;

import androidx.leanback.widget.HeaderItem;

/**
 * Header of a browse row: the row id (category id or a fixed row id), its name and an optional
 * icon resource (0 = none).
 */
public class HeaderItemModel extends HeaderItem {
    private int mIconResId = 0;

    public HeaderItemModel(long id, String name) {
        super(id, name);
    }

    public int getIconResId() {
        return mIconResId;
    }

    /**
     * The value must be a drawable resource id, or 0 for no icon.
     */
    public void setIconResId(int iconResId) {
        mIconResId = iconResId;
    }
}
