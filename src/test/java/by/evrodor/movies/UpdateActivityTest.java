/*
 * Opens UpdateActivity and taps the update button, which must show the progress bar at once. The
 * test then waits for the installer to be started. By that point the progress must read 100, the
 * install intent must be an ACTION_VIEW of an APK type served by the program's FileProvider
 * authority, and the downloaded file must be non-empty.
 */
package by.evrodor.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import host.Host;

/** The phone program's APK update screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class UpdateActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void updateDownloadsTheApkWithProgressAndStartsTheInstaller() {
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        ProgressBar progress = update.findViewById(R.id.progress);
        update.findViewById(R.id.button_update).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        // peek leaves the intent on the queue, so the next line can take the same intent.
        Host.idleUntil(() -> shadowOf(update).peekNextStartedActivity() != null, 10000);
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals(100, progress.getProgress());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("by.evrodor.movies.myfileprovider", install.getData().getAuthority());
        // The download directory path names the APK file itself, which the installer intent points
        // to.
        assertTrue(new File(update.getDownloadDirectory()).length() > 0);
    }
}
