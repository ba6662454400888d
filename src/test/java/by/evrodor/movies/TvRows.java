/*
 * Starts PageKinogo, waits until its BrowseFragment has rows, selects the row whose header id
 * matches, and waits until that row's GridFragment has items. The page of the selected row is then
 * returned to the test.
 */
package by.evrodor.movies;

import android.app.Fragment;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Row;

import org.robolectric.Robolectric;

import host.Host;

/** Opens a row of the TV browse screen as the program builds it (PageKinogo → KinogoFragment). */
public final class TvRows {
    private TvRows() {
    }

    /** Starts PageKinogo, waits for the rows, selects the row with this header id and returns its page once it has loaded. */
    public static GridFragment open(long rowId) {
        PageKinogo page = Robolectric.buildActivity(PageKinogo.class).setup().get();
        BrowseFragment browse = (BrowseFragment) page.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
        // The rows arrive asynchronously, so the adapter is empty right after setup.
        Host.idleUntil(() -> browse.getAdapter().size() > 0, 10000);
        ObjectAdapter rows = browse.getAdapter();
        // Every match moves the selection, so when several rows share the id the last one wins;
        // with no match the selection stays where it is.
        for (int i = 0; i < rows.size(); i++)
            if (((Row) rows.get(i)).getHeaderItem().getId() == rowId)
                browse.setSelectedPosition(i);
        // Selecting a row swaps the main fragment later, so the test polls for a GridFragment
        // whose adapter is no longer empty.
        Host.idleUntil(() -> {
            Fragment f = browse.getMainFragment();
            return f instanceof GridFragment && ((GridFragment) f).getAdapter().size() > 0;
        }, 10000);
        return (GridFragment) browse.getMainFragment();
    }
}
