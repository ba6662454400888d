/*
 * Tests the TV search screen reached from the browse screen's search affordance. A query submitted
 * from the keyboard fills one results row, the load-more and back cards page through results, and
 * clicking a result opens details. setUp leaves browse paused and search open. submit types and
 * sends a query, results waits for the search to finish and flattens the row into strings, and
 * click focuses a card before clicking it by its text.
 */
package by.evrodor.movies.Search;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.SearchEditText;

import by.evrodor.movies.Cards.Card;
import by.evrodor.movies.Details.DetailViewKinogoActivity;
import by.evrodor.movies.KinogoFragment;
import by.evrodor.movies.PageKinogo;
import by.evrodor.movies.R;
import by.evrodor.movies.TvSteps;

import com.example.movieclasses.Classes.Recommend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import host.Host;

/** TV search: query, results row, next and previous page cards, opening a result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class SearchFragmentTest {
    Activity screen;
    SearchFragment search;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // The browse screen needs rows before its title view is used for search. Its started
        // intent is replayed into a SearchActivity, and browse is paused first, as the system
        // would do.
        ActivityController<PageKinogo> page = Robolectric.buildActivity(PageKinogo.class).setup();
        KinogoFragment browse = (KinogoFragment) page.get().getFragmentManager().findFragmentById(R.id.main_browse_fragment);
        Host.idleUntil(() -> browse.getAdapter().size() > 0, 10000);
        browse.getTitleViewAdapter().getSearchAffordanceView().performClick();
        Intent intent = TvSteps.started(page.get(), SearchActivity.class);
        page.pause();
        screen = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        search = (SearchFragment) screen.getFragmentManager().findFragmentById(R.id.search_results_fragment);
    }

    /** Types the query and presses the keyboard's search key; returns the results row's header and cards. */
    List<String> submit(String query) {
        SearchEditText editor = screen.findViewById(R.id.lb_search_text_editor);
        editor.setText(query);
        // IME_ACTION_SEARCH is what the keyboard's search key sends, so the query goes through the
        // same submit path as on a device.
        editor.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return results();
    }

    List<String> results() {
        // The wait needs isSearch to be false and a row to exist; the extra 200 ms lets the row's
        // cards settle.
        Host.idleUntil(() -> !search.isSearch && search.getResultsAdapter().size() > 0, 10000);
        Host.idleFor(200);
        ListRow row = (ListRow) search.getResultsAdapter().get(0);
        List<String> out = new ArrayList<>();
        out.add(row.getHeaderItem().getName());
        ObjectAdapter cards = row.getAdapter();
        for (int i = 0; i < cards.size(); i++)
            out.add(((Card) cards.get(i)).getType() == Card.Type.SIDE_INFO ? ((Card) cards.get(i)).getUrl() : ((Card) cards.get(i)).getType().name());
        return out;
    }

    /** Moves the focus to the card in the results row and clicks it. */
    void click(int position, String title) {
        // Selecting through the row's task scrolls to and binds the card, which TvSteps.click then
        // finds by the text it shows.
        search.getRowsFragment().setSelectedPosition(0, false, new ListRowPresenter.SelectItemViewHolderTask(position));
        Host.idleFor(200);
        TvSteps.click(search.getView(), title);
    }

    @Test
    public void searchPagesForwardAndBackAndOpensAResult() {
        // The first page holds six items and a load-more card at 6. The next page starts with a
        // back card at 0 and ends at m2 with no load-more card, and back restores the first page
        // unchanged.
        List<String> first = List.of("Результаты поиска", "s1", "f3", "f6", "f7", "f8", "f9", "SIDE_INFO_LOAD_MORE");
        assertEquals(first, submit("о"));
        click(6, "Загрузить ещё");
        assertEquals(List.of("Результаты поиска", "SIDE_INFO_LOAD_MORE_BACK", "f10", "f11", "m1", "m2"), results());
        click(0, "Назад");
        assertEquals(first, results());

        // Position 1 is f3 (position 0 is s1), and its title is the text that gets clicked.
        click(1, "Ночной экспресс");
        Intent details = TvSteps.started(screen, DetailViewKinogoActivity.class);
        assertEquals("f3", ((Recommend) details.getSerializableExtra("movie")).getUrl());
    }

    @Test
    public void emptyResultShowsTheEmptyTitle() {
        // With no match, the row carries only this header and no cards.
        assertEquals(List.of("Ничего не найдено"), submit("xyz"));
    }
}
