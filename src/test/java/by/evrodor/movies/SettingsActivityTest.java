/*
 * Opens SettingsActivity against the test backend and checks the device ID line, the cache and
 * history buttons, the buffer and quality spinners and the back button. setUp seeds the default
 * preferences with a 15 MB buffer and "360" quality so that the spinners' starting selections are
 * known. call sends an API request through API.Builder and waits for its body, and historySize
 * uses call to count the films the backend returns for category 9999. The test posts one history
 * entry, clears it through the screen, and then counts again.
 */
package by.evrodor.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.movieclasses.Classes.Page;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // The launcher has set up the image loader before any settings screen opens.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit rather than apply, so the values are on disk before the activity reads them.
        prefs.edit().clear().putInt("video_buffer_size", 15).putString("settings_quality", "360").commit();
    }

    /**
     * params is a flat list of name, value pairs; an odd count throws
     * ArrayIndexOutOfBoundsException at params[i + 1].
     */
    private static String call(String path, boolean post, String... params) {
        // A one-element array lets the callback lambda hand back the body. A request that never
        // calls back leaves it null until the wait gives up.
        final String[] body = new String[1];
        API.Builder builder = (API.Builder) new API.Builder("https://api.movies.example/api/v16/" + path).setCallback(r -> body[0] = r);
        for (int i = 0; i < params.length; i += 2)
            builder.addParam(params[i], params[i + 1]);
        if (post)
            builder.post();
        else
            builder.get();
        Host.idleUntil(() -> body[0] != null, 10000);
        return body[0];
    }

    private static int historySize() {
        // The history list comes back as page 1 of category 9999.
        return new Gson().fromJson(call("category/9999/1", false), Page.Response.class).message.getFilms().size();
    }

    @Test
    public void settingsShowIdClearCacheAndHistoryAndKeepPlayerPreferences() {
        // Posts one history entry, so the count before clearing is exactly 1.
        call("history", true, "url", "f1", "sezon", "0", "seria", "0", "time", "30");
        assertEquals(1, historySize());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup().get();
        assertEquals("Мой ID: " + Host.DEVICE_ID, ((TextView) settings.findViewById(R.id.my_id)).getText().toString());

        settings.findViewById(R.id.cash_image).performClick();
        // The cache toast is checked at once. Clearing the history goes through the backend, so
        // the test waits for the second toast before counting.
        assertEquals("Очищено", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.clearHistory).performClick();
        Host.idleUntil(() -> ShadowToast.shownToastCount() == 2, 10000);
        assertEquals(0, historySize());

        Spinner buffer = settings.findViewById(R.id.countrySpinner);
        Spinner quality = settings.findViewById(R.id.qualitySpinner);
        assertEquals("15MB", buffer.getSelectedItem());
        assertEquals("360p", quality.getSelectedItem());
        // Per the asserts below, buffer position 2 saves 20 and quality position 1 saves "720".
        buffer.setSelection(2);
        quality.setSelection(1);
        // Lets the spinners' selection listeners run before the preferences are read.
        Host.idleFor(200);
        assertEquals(20, prefs.getInt("video_buffer_size", 0));
        assertEquals("720", prefs.getString("settings_quality", null));

        settings.findViewById(R.id.back).performClick();
        assertTrue(settings.isFinishing());
        // Back finishes the screen with RESULT_FIRST_USER as its result.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(settings).getResultCode());
    }
}
