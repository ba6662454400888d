package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import by.evrodor.movies.MainActivity;
import host.backend.Backend;

/**
 * Start of the phone program here: Robolectric is the host, the backend stand-in the server.
 * Launches MainActivity, waits for the home screen, writes target/phone.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class StartPhone {

    @Test
    public void start() throws Exception {
        Host.setUp();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.show(controller.get(), "phone");
        Backend.stop();
    }
}
