/*
 * Covers the phone search screen opened from the home screen's badge. It submits queries, checks
 * the results list and its title, pages with the load button including a retry after a failed
 * page, and opens a result. The backend is stopped partway through and brought back with
 * Host.setUp, so the order of steps matters.
 */
package by.evrodor.movies;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.movieclasses.Classes.Recommend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Host;
import host.backend.Backend;

/** The phone program's search screen, opened from the home screen's search badge. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class SearchActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void queryListsResultsLoadsTheNextPageAndOpensOne() throws Exception {
        MainActivity main = Phone.home();
        main.findViewById(R.id.search_badge).performClick();
        SearchActivity search = Phone.follow(main, SearchActivity.class);
        SearchView query = search.findViewById(R.id.searchView1);
        View content = search.findViewById(R.id.searchContent);
        RecyclerView results = search.findViewById(R.id.recyclerFilms);
        // A one-letter query shows neither results nor the loader, while the same letter followed
        // by a space does search.
        query.setQuery("й", true);
        Host.idleFor(300);
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.loader).getVisibility());

        // Seven titles have a word ending in «й»: a page of six, then one more.
        query.setQuery("й ", true);
        Host.idleUntil(() -> content.getVisibility() == View.VISIBLE, 10000);
        assertEquals("Результаты поиска", ((TextView) search.findViewById(R.id.searchTitle)).getText().toString());
        assertEquals(6, results.getAdapter().getItemCount());
        // A next page that fails gives the button back for another try.
        Backend.stop();
        Phone.tap(content, "Загрузить ещё");
        // The button turns enabled again after the failed page. Calling Host.setUp then lets the
        // second tap load the seventh result.
        Host.idleUntil(() -> search.findViewById(R.id.load_button).isEnabled(), 10000);
        Host.setUp();
        Phone.tap(content, "Загрузить ещё");
        Host.idleUntil(() -> results.getAdapter().getItemCount() == 7, 10000);
        // With all seven results shown, the button hides. tapItem lays the list out so item 6
        // exists before it is tapped, and it opens m3.
        assertEquals(View.GONE, search.findViewById(R.id.load_button).getVisibility());
        Phone.tapItem(results, 6);
        assertEquals("m3", ((Recommend) Phone.started(search, DetailsActivity.class).getSerializableExtra("movie")).getUrl());
    }
}
