/*
 * Checks the phone details screen, reached from the home screen by tapping a card and building the
 * started DetailsActivity through the Phone helpers. watch runs the player the details screen
 * opened for some seconds on the main looper, finishes it and delivers its result back, after
 * which the continue text must show. Each test then builds a new details screen from the same
 * intent after a short wait, which shows that the server kept the position.
 */
package by.evrodor.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import by.evrodor.movies.Video.VideoActivity;
import host.Host;

/** Film details opened from a category row or the recommend strip, and the player they start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class DetailsActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /**
     * Reads a TextView's text as a plain string for equality checks.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int count(Activity activity, int id) {
        // Counts a list's items through its adapter instead of its laid-out children.
        return ((RecyclerView) activity.findViewById(id)).getAdapter().getItemCount();
    }

    /** Plays for this many seconds in the player the details started, leaves it and hands its result back. */
    private static void watch(DetailsActivity details, int seconds) {
        VideoActivity player = Phone.player(details);
        // Idling the main looper for the seconds moves the clock on, so 3 gives the 00:00:03
        // checked later.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        player.finish();
        // The player's own intent is the one the details screen started, so the result is matched
        // to that request.
        shadowOf(details).receiveResult(player.getIntent(), shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
    }

    @Test
    public void filmFromARowShowsItsPageTogglesFavoriteAndContinuesAfterWatching() {
        MainActivity main = Phone.home();
        Phone.tapItem(Phone.tab(main, "Фильмы").findViewById(R.id.recyclerFilms), 0);
        // Phone.started reads the intent the home screen launched, and building from it gives the
        // same extras a real tap would.
        Intent intent = Phone.started(main, DetailsActivity.class);
        DetailsActivity details = Phone.details(intent);
        assertEquals("Северный ветер", text(details, R.id.primary_text));
        assertTrue(text(details, R.id.extra_text).startsWith("Капитан ледокола"));
        assertEquals(2, ((ViewPager) details.findViewById(R.id.photos_viewpager)).getAdapter().getCount());
        // The poster arrives asynchronously, so the test waits until the image view holds a
        // bitmap.
        Host.idleUntil(() -> ((ImageView) details.findViewById(R.id.main_image)).getDrawable() instanceof BitmapDrawable, 10000);
        // A film has no seasons list, and before any watching there is nothing to continue.
        assertEquals(View.GONE, details.findViewById(R.id.recyclerSeazons).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.continueWatch).getVisibility());
        assertEquals(6, count(details, R.id.recyclerRecommend));

        // The same toggle adds and then removes. Each step waits for its toast, because the change
        // follows the server's reply.
        details.findViewById(R.id.favoriteToggle).performClick();
        Host.idleUntil(() -> "Добавлено в избранное".equals(ShadowToast.getTextOfLatestToast()), 10000);
        details.findViewById(R.id.favoriteToggle).performClick();
        Host.idleUntil(() -> "Удалено из избранного".equals(ShadowToast.getTextOfLatestToast()), 10000);

        Phone.tap(details.findViewById(R.id.watch), "Смотреть");
        watch(details, 3);
        assertEquals("Продолжить 00:00:03", text(details, R.id.continueWatch));
        assertEquals(View.VISIBLE, details.findViewById(R.id.continueWatch).getVisibility());
        Host.idleFor(500); // the player's history post reaches the server
        // A new details screen from the same intent reloads the page, so the continue text now
        // comes from the server.
        assertEquals("Продолжить 00:00:03", text(Phone.details(intent), R.id.continueWatch));
    }

    @Test
    public void serialFromTheStripPlaysASeasonAndContinuesItsEpisode() {
        MainActivity main = Phone.home();
        // Position 1 of the home recommend strip is the serial Участок №7.
        Phone.tapItem(main.findViewById(R.id.recyclerRecommend), 1);
        Intent intent = Phone.started(main, DetailsActivity.class);
        DetailsActivity details = Phone.details(intent);
        assertEquals("Участок №7", text(details, R.id.primary_text));
        // Two seasons give two cards, and still nothing to continue.
        assertEquals(2, count(details, R.id.recyclerSeazons));
        assertEquals(View.GONE, details.findViewById(R.id.continueWatch).getVisibility());
        // The second season card plays season index 1.
        Phone.tapItem(details.findViewById(R.id.recyclerSeazons), 1);
        watch(details, 1);
        // The season title and the first episode make up the continue text.
        assertEquals("Продолжить Сезон 2 1 серия", text(details, R.id.continueWatch));
        Host.idleFor(500);
        assertEquals("Продолжить Сезон 2 1 серия", text(Phone.details(intent), R.id.continueWatch));
    }

    @Test
    public void episodeNotTitledByANumberOffersNoContinue() {
        MainActivity main = Phone.home();
        // The second item of the serials tab is Семейный архив.
        Phone.tapItem(Phone.tab(main, "Сериалы").findViewById(R.id.recyclerFilms), 1);
        DetailsActivity details = Phone.details(Phone.started(main, DetailsActivity.class));
        assertEquals("Семейный архив", text(details, R.id.primary_text));
        Phone.tapItem(details.findViewById(R.id.recyclerSeazons), 0);
        watch(details, 1);
        // The continue button stays hidden after the watch.
        assertEquals(View.GONE, details.findViewById(R.id.continueWatch).getVisibility());
    }
}
