/*
 * Passes its header and adapter unchanged to ListRow, so it differs from a plain ListRow only by
 * its type.
 */
package by.evrodor.movies.Utils;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

/**
 * A ListRow of cards that the details screen draws with a shadowless ListRowPresenter.
 */
public class CardListRow extends ListRow {

    public CardListRow(HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
    }
}
