/*
 * A plain bean whose title and text start as empty strings, so their getters return non-null
 * values even if never set. The image URL starts as null and has only a setter.
 */
package by.evrodor.movies.Models;

/**
 * Item of the details overview row: title, description and poster url of the film.
 */
public class DetailedCard {
    private String mTitle = "";
    private String mText = "";
    private String mImageUrl = null;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }
}
