/*
 * Runs the TV program in a television configuration and reaches each details screen the way the
 * system would. A deep link starts PageKinogo, and open takes the intent the current screen
 * started, pauses that screen and builds the new activity. watch plays in the player for a set
 * time on the shadow clock, finishes it and hands its result back to the details screen. actions
 * and rows read the fragment's adapter as label lists, and click selects a row before clicking
 * text inside it. current always holds the screen whose started intents are read next.
 */
package by.evrodor.movies.Details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.leanback.widget.Action;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import by.evrodor.movies.API;
import by.evrodor.movies.ErrorActivity;
import by.evrodor.movies.PageKinogo;
import by.evrodor.movies.R;
import by.evrodor.movies.TvSteps;
import by.evrodor.movies.Video.VideoKinogoExoActivity;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.Host;
import host.backend.Backend;

/** TV details: actions, rows, favorites, player and back, recommended films. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class DetailsVideoKinogoFragmentTest {
    /**
     * Replaced by details and open; watch leaves it on the details screen so that results return
     * there.
     */
    ActivityController<? extends Activity> current;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** Starts the program with a home-screen link to the title and follows it to the details screen. */
    DetailsVideoKinogoFragment details(String url) {
        // The playvideo link carries the film's url as its last segment, and PageKinogo answers it
        // by starting the details screen for that film.
        current = Robolectric.buildActivity(PageKinogo.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("movies://by.evrodor.movies/playvideo/" + url))).setup();
        return open(DetailViewKinogoActivity.class);
    }

    /** Opens the screen the current one started, as the system does. */
    <T extends Activity> DetailsVideoKinogoFragment open(Class<T> screen) {
        Intent intent = started(screen);
        // Pausing the old screen mirrors the system moving it to the background before the new one
        // starts.
        current.pause();
        current = Robolectric.buildActivity(screen, intent).setup();
        DetailsVideoKinogoFragment fragment = (DetailsVideoKinogoFragment) current.get().getFragmentManager().findFragmentById(R.id.details_fragment);
        // The adapter appears only once the page has loaded, so this waits for the server. The
        // extra idle then lets rows and actions bind.
        Host.idleUntil(() -> fragment.getAdapter() != null, 10000);
        Host.idleFor(200);
        return fragment;
    }

    Intent started(Class<?> screen) {
        return TvSteps.started(current.get(), screen);
    }

    /** Plays what the details screen started for some seconds, then leaves the player. */
    Intent watch(long seconds) {
        // Kept aside because current is not switched to the player, so the details screen stays
        // the one the result returns to.
        ActivityController<? extends Activity> details = current;
        Intent intent = started(VideoKinogoExoActivity.class);
        details.pause();
        ActivityController<VideoKinogoExoActivity> player = Robolectric.buildActivity(VideoKinogoExoActivity.class, intent).setup();
        PlayerView view = player.get().findViewById(R.id.exo_player_view);
        Host.idleUntil(() -> view.getPlayer().getPlaybackState() == Player.STATE_READY, 10000);
        // Advancing the clock by the seconds sets the watched time the details screen then shows;
        // for example, 3 becomes 00:00:03.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        // On a device Back ends in the player's finish(); Robolectric's onBackPressed skips that override.
        player.get().finish();
        player.pause();
        // Delivers the player's result code and intent to the details screen, as the system would
        // on return.
        shadowOf(details.get()).receiveResult(intent, shadowOf(player.get()).getResultCode(), shadowOf(player.get()).getResultIntent());
        details.resume();
        player.stop().destroy();
        // Gives the details screen time to rebuild its actions from the returned result.
        Host.idleFor(300);
        return intent;
    }

    static List<String> actions(DetailsVideoKinogoFragment fragment) {
        // Row 0 is the overview row, and its actions adapter holds the buttons, compared by their
        // first label.
        ObjectAdapter adapter = ((DetailsOverviewRow) fragment.getAdapter().get(0)).getActionsAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.size(); i++)
            out.add(((Action) adapter.get(i)).getLabel1().toString());
        return out;
    }

    static List<String> rows(DetailsVideoKinogoFragment fragment) {
        List<String> out = new ArrayList<>();
        // Starts at 1 to skip the overview row. Each entry is the header name and the item count,
        // for example "Рекомендуем 6".
        for (int i = 1; i < fragment.getAdapter().size(); i++) {
            ListRow row = (ListRow) fragment.getAdapter().get(i);
            out.add(row.getHeaderItem().getName() + " " + row.getAdapter().size());
        }
        return out;
    }

    /** Moves the focus to the row and clicks the shown button or card whose text starts with the given text. */
    static void click(DetailsVideoKinogoFragment fragment, int row, String text) {
        // Selecting the row without animation brings its views on screen, so TvSteps can find the
        // text.
        fragment.setSelectedPosition(row, false);
        Host.idleFor(200);
        TvSteps.click(fragment.getView(), text);
        Host.idleFor(200);
    }

    @Test
    public void detailsShowTitleActionsScreenshotsAndRecommended() {
        DetailsVideoKinogoFragment fragment = details("f1");
        List<String> texts = Host.texts(fragment.getView());
        assertTrue(texts.contains("Северный ветер"));
        assertTrue(texts.contains("Капитан ледокола ведёт судно сквозь шторм к отрезанному от мира посёлку."));
        assertEquals(List.of("Смотреть", "Добавить в избранное"), actions(fragment));
        // f1 is a film, so no seasons row sits between the screenshots and the recommendations.
        assertEquals(List.of("Кадры из фильма 2", "Рекомендуем 6"), rows(fragment));
    }

    @Test
    public void favoriteAddAndRemoveFollowTheServersAnswer() {
        DetailsVideoKinogoFragment fragment = details("f2");
        click(fragment, 0, "Добавить в избранное");
        // The label changes only after the server's answer, so the test waits for it instead of
        // checking at once.
        Host.idleUntil(() -> actions(fragment).contains("Удалить из избранного"), 10000);
        assertEquals("Добавлено в избранное", ShadowToast.getTextOfLatestToast());

        DetailsVideoKinogoFragment again = details("f2");
        assertEquals(List.of("Смотреть", "Удалить из избранного"), actions(again));
        click(again, 0, "Удалить из избранного");
        Host.idleUntil(() -> actions(again).contains("Добавить в избранное"), 10000);
        assertEquals("Удалено из избранного", ShadowToast.getTextOfLatestToast());

        // With the server stopped, the request fails, so the label stays the same and no new toast
        // replaces the previous one.
        Backend.stop();
        click(again, 0, "Добавить в избранное");
        // A fixed wait, because there is no change to wait for.
        Host.idleFor(1000);
        assertEquals(List.of("Смотреть", "Добавить в избранное"), actions(again));
        assertEquals("Удалено из избранного", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void watchThenBackShowsContinueThatTheNextLoadKeeps() {
        DetailsVideoKinogoFragment fragment = details("f3");
        click(fragment, 0, "Смотреть");
        Intent play = watch(3);
        // A first watch of a film starts at season 0 and time 0.
        assertEquals(0, play.getIntExtra("seazon", -1));
        assertEquals(0L, play.getLongExtra("time", -1));
        // The continue action goes in front of the other two, with the time as hours, minutes and
        // seconds.
        assertEquals(List.of("Продолжить 00:00:03", "Смотреть", "Добавить в избранное"), actions(fragment));

        click(fragment, 0, "Продолжить");
        // Continue passes the saved seconds as the start time.
        assertEquals(3L, started(VideoKinogoExoActivity.class).getLongExtra("time", -1));
        // A fresh load of f3 shows the same label, so the time came back from the server and not
        // only from the returned result.
        assertEquals("Продолжить 00:00:03", actions(details("f3")).get(0));
    }

    @Test
    public void seasonCardPlaysThatSeasonAndContinueNamesTheEpisode() {
        DetailsVideoKinogoFragment fragment = details("s1");
        // For a serial, row 2 is the seasons row, after the screenshots in row 1.
        click(fragment, 2, "Сезон 2");
        Intent play = watch(1);
        assertEquals(1, play.getIntExtra("seazon", -1));
        // Season index 1 is labelled Сезон 2, and the first episode is labelled 1 серия.
        assertEquals(List.of("Продолжить Сезон 2 1 серия", "Смотреть", "Добавить в избранное"), actions(fragment));

        click(fragment, 0, "Продолжить");
        play = started(VideoKinogoExoActivity.class);
        assertEquals(1, play.getIntExtra("seazon", -1));
        // Continue starts from the episode index the label names, 0 for "1 серия".
        assertEquals(0, play.getIntExtra("seria", -1));
        assertEquals("Продолжить Сезон 2 1 серия", actions(details("s1")).get(0));
    }

    @Test
    public void episodeNotTitledByANumberOffersNoContinue() {
        DetailsVideoKinogoFragment fragment = details("s2");
        click(fragment, 2, "Сезон 1");
        watch(1);
        // Even after watching, only the two usual actions remain.
        assertEquals(List.of("Смотреть", "Добавить в избранное"), actions(fragment));
    }

    @Test
    public void leavingBeforeThePageArrivesOpensNoErrorScreen() {
        current = Robolectric.buildActivity(PageKinogo.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("movies://by.evrodor.movies/playvideo/gone"))).setup();
        Intent intent = started(DetailViewKinogoActivity.class);
        // The screen is built and destroyed while the Backend class lock is held, so the page
        // reply comes only after the screen is gone.
        synchronized (Backend.class) {
            Robolectric.buildActivity(DetailViewKinogoActivity.class, intent).setup().pause().stop().destroy();
        }
        Host.idleFor(1000);
        // The late reply must not start the error screen.
        assertNull(started(ErrorActivity.class));
    }

    @Test
    public void recommendedCardOpensThatFilmsDetails() {
        DetailsVideoKinogoFragment fragment = details("f1");
        click(fragment, 2, "Тихая гавань");
        // A recommended card finishes the current details screen and starts a new one for that
        // film.
        assertTrue(current.get().isFinishing());
        DetailsVideoKinogoFragment next = open(DetailViewKinogoActivity.class);
        assertTrue(Host.texts(next.getView()).contains("Отставной врач открывает маленькую клинику в приморском городке."));
    }

    @Test
    public void continueNeedsALastEpisodeOrTimeAndShowsHours() {
        DetailsVideoKinogoFragment serial = details("s1");
        assertEquals(List.of("Смотреть", "Добавить в избранное"), actions(serial));
        // s1 has one screenshot, two seasons and one recommendation, and with no last episode or
        // time there is no continue action.
        assertEquals(List.of("Кадры из фильма 1", "Сезоны 2", "Рекомендуем 1"), rows(serial));

        final boolean[] posted = new boolean[1];
        // History is posted directly instead of watching. 3725 seconds is 1 hour, 2 minutes and 5
        // seconds, which shows as 01:02:05.
        new API.Builder("https://api.movies.example/api/v16/history").addParam("url", "f1").addParam("sezon", "0")
                .addParam("seria", "0").addParam("time", "3725").setCallback(response -> posted[0] = true).post();
        Host.idleUntil(() -> posted[0], 10000);
        assertEquals("Продолжить 01:02:05", actions(details("f1")).get(0));
    }
}
