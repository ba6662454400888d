/*
 * Exercises the roulette screen: a wheel image, the title under the pointer, a spin that plays a
 * sound and stops on an item, and a tap that opens that item's details. spin replaces the screen's
 * random so each spin turns a known amount, then advances the looper past the animation to read
 * where the wheel stopped. Angles add up across spins, so the order of spins in a test decides
 * each result.
 */
package by.evrodor.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.movieclasses.Classes.Recommend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import host.Host;

/** The roulette screen (started directly: nothing in the program opens it). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class RoulletteTest {
    private ActivityController<Roullette> screen;
    private Roullette roullette;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // The host's media player knows the app's sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://by.evrodor.movies/" + R.raw.roulette),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The program's start sets up the image loader and the shared error handler this screen uses.
        Phone.home();
        // The content container turns visible once the items have loaded and the first title is
        // set.
        screen = Robolectric.buildActivity(Roullette.class).setup();
        roullette = screen.get();
        Host.idleUntil(() -> roullette.findViewById(R.id.contentContainer).getVisibility() == View.VISIBLE, 10000);
    }

    private String title() {
        return ((TextView) roullette.findViewById(R.id.primary_text)).getText().toString();
    }

    /** Taps spin with 720 + turn degrees as the spin's amount and lets the wheel stop; the title it lands on. */
    private String spin(int turn) {
        // nextInt returns turn for any bound, so the spin covers 720 + turn degrees from wherever
        // the wheel stood.
        roullette.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return turn;
            }
        };
        roullette.findViewById(R.id.buttonStart).performClick();
        // The sound starts with the tap. Four seconds of looper time let the wheel's animation end
        // before the title is read.
        assertTrue(roullette.mp.isPlaying());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        return title();
    }

    @Test
    public void spinPlaysTheSoundAndOpensTheItemItLandsOn() {
        assertNotNull(((ImageView) roullette.findViewById(R.id.rul)).getDrawable());
        // Before any spin the wheel is at 0 degrees. That is sector 0, the same sector 1800
        // degrees reaches in the next test, hence the same title.
        assertEquals("Северный ветер", title());
        // 1000 degrees, 280 past whole turns: sector (360 - 280) / 4.5 = 17.8, i.e. 18, is under the pointer.
        assertEquals("Дорога домой", spin(280));
        roullette.findViewById(R.id.card_view).performClick();
        // The card shows the item the wheel landed on; tapping it starts details for f11, stored
        // under "movie".
        assertEquals("f11", ((Recommend) Phone.started(roullette, DetailsActivity.class).getSerializableExtra("movie")).getUrl());
        // Leaving the screen frees the sound's player.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(roullette.mp).getState());
    }

    @Test
    public void sectorUnderThePointerForAFinalAngle() {
        // Angles reached: 1800 (whole turns: sector 80, which is 0), 2700 (180 past: sector 40),
        // 3777 (177 past: sector 40.7, i.e. 41); the 80 items repeat the 16 titles by rating.
        assertEquals(List.of("Северный ветер", "Тихая гавань", "Семейный архив"), List.of(spin(1080), spin(180), spin(357)));
    }
}
