/*
 * A mutable holder that is filled through its setters before the card is added to a leanback
 * adapter. CardPresenter reads the title, extra text, image URL and type, and click handlers read
 * the id.
 */
package by.evrodor.movies.Cards;

/**
 * One item of a leanback grid or row. The type decides how CardPresenterSelector draws it and
 * what a click on it does.
 */
public class Card {

    /**
     * The meaning of the id depends on the type. For SETTINGS it is an index into
     * SettingsPage.SCREENS, so it must stay within that array.
     */
    private int mId = 0;
    private String mTitle = null;
    private String mExtraText = null;
    /**
     * A null image URL makes CardPresenter draw a solid colour tile instead of loading an image.
     */
    private String mImageUrl = null;
    private String mUrl = null;
    /**
     * The type defaults to SIDE_INFO, so a card whose type is never set is drawn with the poster
     * presenter.
     */
    private Type mType = Type.SIDE_INFO;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getExtraText() {
        return mExtraText;
    }

    public void setExtraText(String extraText) {
        mExtraText = extraText;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        mType = type;
    }

    public enum Type {
        // Film of a category, home or search page: poster, title and description
        SIDE_INFO,
        // Loads the next page
        SIDE_INFO_LOAD_MORE,
        // Loads the previous page (search)
        SIDE_INFO_LOAD_MORE_BACK,
        // Recommended film on the details screen: poster and title
        MOVIE,
        // Screenshot on the details screen: image only
        KINOGO_SCREEN_CARD,
        // Season on the details screen: poster and season title, id = playlist index
        KINOGO_SEAZON_CARD,
        // TV channel: name, id = channel id
        CHANNEL,
        // Item of the settings row: title, id = screen to open
        SETTINGS
    }
}
