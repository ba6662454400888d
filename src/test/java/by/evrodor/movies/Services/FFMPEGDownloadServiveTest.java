/*
 * Drives the phone screens to the player's download button, takes the service start that button
 * asks for, and runs FFMPEGDownloadServive under Robolectric while watching its notifications and
 * any ffmpeg child process of the test JVM. tapDownload stores the destination file in the field
 * file, and start stores the built service in the field service. The tests read both fields after
 * these helpers return, so each call replaces what the previous call left. Each test first
 * finishes its notification checks inside a block synchronized on Backend.class and then waits
 * outside it, because the download can only progress once that lock is released.
 */
package by.evrodor.movies.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.example.movieclasses.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;

import by.evrodor.movies.DetailsActivity;
import by.evrodor.movies.MainActivity;
import by.evrodor.movies.Phone;
import by.evrodor.movies.R;
import by.evrodor.movies.Video.VideoActivity;
import host.Host;
import host.backend.Backend;

/** Downloading a film from the player: the ffmpeg remux service, its progress notification and its Stop action. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class FFMPEGDownloadServiveTest {
    /**
     * Read by notification id; these tests expect notification n for the service start with id n.
     */
    private ShadowNotificationManager notifications;
    /**
     * Destination of the latest tapDownload; a test that needs an earlier file must copy it into a
     * local first.
     */
    private File file;
    private FFMPEGDownloadServive service;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // A static flag shared by every test in the JVM, so tearDown puts it back to false.
        Constants.DOWNLOADING = true;
        notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        Constants.DOWNLOADING = false;
    }

    /** Plays the given recommended film and taps the player's download button; the service start it asks for. */
    private Intent tapDownload(int film) {
        MainActivity main = Phone.home();
        Phone.tapItem(main.findViewById(R.id.recyclerRecommend), film);
        DetailsActivity details = Phone.details(Phone.started(main, DetailsActivity.class));
        details.findViewById(R.id.watch).performClick();
        VideoActivity player = Phone.player(details);
        player.findViewById(R.id.download_button).performClick();
        Intent intent = shadowOf(player).getNextStartedService();
        // The destination comes from the DownloadData extra that the player put in the intent
        // under "data".
        file = new File(((DownloadData) intent.getSerializableExtra("data")).destination);
        return intent;
    }

    /** Starts the service as asked; the notification it shows. */
    private Notification start(Intent intent) {
        // Start id 1 is passed here, which is why the notification with id 1 is read next.
        service = Robolectric.buildService(FFMPEGDownloadServive.class, intent).create().startCommand(0, 1).get();
        Notification shown = notifications.getNotification(1);
        // A maximum of 100 means the progress is shown in percent.
        assertEquals(100, shown.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals("Stop", shown.actions[0].title.toString());
        return shown;
    }

    /** Whether an ffmpeg run of this test is still going. */
    private static boolean ffmpegRunning() {
        // Matches any descendant process whose command path ends in "ffmpeg". A process whose
        // command is not known gives "", which never matches.
        return ProcessHandle.current().descendants().anyMatch(p -> p.info().command().orElse("").endsWith("ffmpeg"));
    }

    @Test
    public void downloadRemuxesTheStreamIntoAFile() {
        Intent intent = tapDownload(0);
        // The backend holds ffmpeg's requests until the notification has been looked at.
        synchronized (Backend.class) {
            start(intent);
        }
        // Success shows as ffmpeg exiting and the notification being removed, with 10000 as the
        // limit of the wait.
        Host.idleUntil(() -> !ffmpegRunning() && notifications.size() == 0, 10000);
        assertTrue(file.length() > 0);
        // Checks that the service stopped itself rather than being stopped from outside.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void failedDownloadShowsItsNoteAndStops() {
        Intent intent = tapDownload(0);
        // The film's stream is gone from the server.
        DownloadData data = (DownloadData) intent.getSerializableExtra("data");
        // Points the download at a stream the test backend does not serve; the changed data is put
        // back into the intent before the start.
        data.url = System.getProperty("movies.backend") + "/media/gone.m3u8";
        start(intent.putExtra("data", data));
        Host.idleUntil(() -> !ffmpegRunning() && shadowOf(service).isStoppedBySelf(), 10000);
        // On failure the notification stays posted with this sub text while the service leaves the
        // foreground and stops.
        assertEquals("Не удалось загрузить", notifications.getNotification(1).extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void twoDownloadsAtOnceKeepTheirOwnNotificationAndStop() throws Exception {
        Intent first = tapDownload(0);
        File firstFile = file;
        Intent second = tapDownload(1);
        synchronized (Backend.class) {
            // One service instance receives both starts, with ids 1 and 2, so the two downloads
            // run side by side in the same service.
            ServiceController<FFMPEGDownloadServive> both = Robolectric.buildService(FFMPEGDownloadServive.class).create();
            both.withIntent(first).startCommand(0, 1);
            both.withIntent(second).startCommand(0, 2);
            // Fires the Stop action of the first download only; idling the main looper delivers it
            // before the asserts.
            notifications.getNotification(1).actions[0].actionIntent.send();
            ShadowLooper.idleMainLooper();
            assertNull(notifications.getNotification(1));
            assertNotNull(notifications.getNotification(2));
        }
        Host.idleUntil(() -> !ffmpegRunning() && notifications.getNotification(2) == null, 10000);
        // The cancelled first download leaves no file, while the second still completes into its
        // own file.
        assertFalse(firstFile.exists());
        assertTrue(file.length() > 0);
    }

    @Test
    public void stopCancelsEachDownloadAndItsNotification() throws Exception {
        // The second Stop must carry the second session, not the first one's.
        for (int film = 0; film < 2; film++) {
            // Each pass builds a new service with start id 1, so notification 1 belongs to this
            // pass's download.
            Intent intent = tapDownload(film);
            synchronized (Backend.class) {
                start(intent).actions[0].actionIntent.send();
                ShadowLooper.idleMainLooper();
                assertNull(notifications.getNotification(1));
            }
            Host.idleUntil(() -> !ffmpegRunning(), 10000);
            assertFalse(file.exists());
        }
    }
}
