package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import by.evrodor.movies.PageKinogo;
import host.backend.Backend;

/**
 * Start of the TV program here: Robolectric is the host, the backend stand-in the server.
 * Launches PageKinogo, waits for the browse screen, writes target/tv.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class StartTv {

    @Test
    public void start() throws Exception {
        Host.setUp();
        ActivityController<PageKinogo> controller = Robolectric.buildActivity(PageKinogo.class).setup();
        Host.show(controller.get(), "tv");
        Backend.stop();
    }
}
