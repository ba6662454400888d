/*
 * Opens the TV browse row whose header id is 999998 and waits until the row shows its three card
 * titles. The test then clicks every card through the page's own click listener and builds the
 * activity that each click started, from that click's intent. Every opened screen must show a back
 * button, and the screens must be the settings, products and ads screens in card order.
 */
package by.evrodor.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import by.evrodor.movies.Cards.Card;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import host.Host;

/** The settings row of the TV browse screen and the screens its cards open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class SettingsPageTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void settingsRowCardsOpenTheirScreens() throws Exception {
        GridFragment page = TvRows.open(999998);
        List<String> titles = List.of("Настройки", "Покупки", "Отключение рекламы");
        Host.idleUntil(() -> Host.texts(page.getView()).containsAll(titles), 5000);
        List<Class<?>> opened = new ArrayList<>();
        for (int i = 0; i < page.getAdapter().size(); i++) {
            // Only the item is passed; the view holder, row holder and row are given as null.
            page.getOnItemViewClickedListener().onItemClicked(null, page.getAdapter().get(i), null, null);
            Intent intent = shadowOf(page.getActivity()).getNextStartedActivity();
            // The activity class is resolved from the intent's component, so the screen is built
            // with the exact intent that the page sent.
            Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            assertTrue(screen.findViewById(R.id.back).isShown());
            opened.add(screen.getClass());
        }
        assertEquals(List.of(SettingsActivity.class, ProductsActivity.class, AdsActivity.class), opened);
    }
}
