/*
 * Drives the TV browse activity PageKinogo under Robolectric against the test backend. It checks
 * the header rows, the home and category card grids with their load-more card, the new-version
 * dialog and update flow, the error screen after a failed load, the home-screen channels the
 * program publishes, and the boot receiver. Most tests call start after setUp has reset the host
 * and the ad flags, then read the current page through grid(), which needs browse to be set. The
 * dialog tests move between activities by hand with pause and resume, in the order the system
 * uses.
 */
package by.evrodor.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static by.evrodor.movies.TvSteps.started;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.PageRow;
import androidx.leanback.widget.VerticalGridView;

import by.evrodor.movies.Cards.Card;
import by.evrodor.movies.Details.DetailViewKinogoActivity;
import by.evrodor.movies.Dialog.DialogActivity;
import by.evrodor.movies.Update.UpdateAppFragment;

import com.example.movieclasses.Classes.Recommend;
import com.example.movieclasses.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Host;
import host.backend.Backend;

/** TV browse screen: rows, home and category grids, update, load error, home-screen channels, boot. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class PageKinogoTest {
    /**
     * These hold the controller, activity and browse fragment from the last start call. grid() and
     * the dialog helpers read them, so they only hold meaningful values after start.
     */
    ActivityController<PageKinogo> pageController;
    PageKinogo activity;
    KinogoFragment browse;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // These constants are static and outlive a single test, so each test starts with ads
        // enabled; browseShowsRowsMessageAdAndHomeGrid depends on this to find the ad image
        // visible.
        Constants.WITHOUT_ADS = false;
        Constants.ADS_IMAGE = null;
    }

    void start(Intent intent) {
        // setup runs create, start and resume. Loading is asynchronous, so the wait then requires
        // header rows, a main fragment and at least one card in it before any test reads the grid.
        pageController = Robolectric.buildActivity(PageKinogo.class, intent).setup();
        activity = pageController.get();
        browse = (KinogoFragment) activity.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
        // grid() is null-checked first because the main fragment may not exist yet; the cast
        // passes on null.
        Host.idleUntil(() -> browse.getAdapter().size() > 0 && grid() != null && grid().mAdapter.size() > 0, 10000);
    }

    /** Moves the focus to the card and clicks it, as the remote's arrows and OK do. */
    static void click(FilmsPage page, int position) {
        // Selecting first makes the grid scroll to and bind the card. Without the 100 ms idle, the
        // view holder at that position may not exist yet and the lookup would return null.
        VerticalGridView view = page.getGridViewHolder().getGridView();
        view.setSelectedPosition(position);
        Host.idleFor(100);
        ((ItemBridgeAdapter.ViewHolder) view.findViewHolderForAdapterPosition(position)).getViewHolder().view.performClick();
    }

    FilmsPage grid() {
        // The browse fragment swaps its main fragment when the selected header changes, so this is
        // read again on every call. Tests compare it with an earlier value to see the switch.
        return (FilmsPage) browse.getMainFragment();
    }

    static List<String> titles(ObjectAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.size(); i++) {
            Card card = (Card) adapter.get(i);
            // Load-more cards read as "more" instead of a URL, so a page reads, for example, f1 …
            // f5, more.
            out.add(card.getType() == Card.Type.SIDE_INFO_LOAD_MORE ? "more" : card.getUrl());
        }
        return out;
    }

    @Test
    public void browseShowsRowsMessageAdAndHomeGrid() {
        // Home shows six items with the load-more card at position 6. Clicking that card appends
        // the next six items and a new load-more card, 13 entries in all. The first card then
        // opens details with its item stored under "movie".
        start(new Intent());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < browse.getAdapter().size(); i++)
            rows.add(((PageRow) browse.getAdapter().get(i)).getHeaderItem().getName());
        assertEquals(List.of("Главная", "Фильмы", "Сериалы", "Мультфильмы", "ТВ каналы", "Избранное",
                "История просмотров", "Настройки"), rows);
        assertTrue(Host.texts(browse.getView()).contains("Тестовый сервер: каталог небольшой, видео короткие."));
        assertEquals(View.VISIBLE, browse.ads_image.getVisibility());
        assertEquals(List.of("f1", "f2", "s1", "f3", "f4", "f5", "more"), titles(grid().mAdapter));
        click(grid(), 6);
        Host.idleUntil(() -> !grid().isLoading(), 10000);
        assertEquals(List.of("f1", "f2", "s1", "f3", "f4", "f5", "s2", "f6", "f7", "f8", "f9", "f10", "more"), titles(grid().mAdapter));

        click(grid(), 0);
        Intent details = started(activity, DetailViewKinogoActivity.class);
        assertEquals("f1", ((Recommend) details.getSerializableExtra("movie")).getUrl());
    }

    @Test
    public void headerOfANewCategoryShowsItsIcon() {
        start(new Intent());
        // A header's TextView is found by its text once the headers fragment has bound it. Index 2
        // of getCompoundDrawablesRelative is the end drawable, which "Сериалы" has and "Фильмы"
        // lacks.
        View headers = browse.getHeadersFragment().getView();
        Host.idleUntil(() -> TvSteps.find(headers, "Сериалы"::equals) != null, 5000);
        assertNotNull(((TextView) TvSteps.find(headers, "Сериалы"::equals)).getCompoundDrawablesRelative()[2]);
        assertNull(((TextView) TvSteps.find(headers, "Фильмы"::equals)).getCompoundDrawablesRelative()[2]);
    }

    @Test
    public void categoryGridLoadsMoreAndKeepsFocusOnLastLoadedCard() {
        start(new Intent());
        FilmsPage home = grid();
        // Selecting header 1 replaces the main fragment. The wait therefore compares against the
        // home page object, and also waits until loading has ended.
        browse.setSelectedPosition(1);
        Host.idleUntil(() -> grid() != home && grid().mAdapter.size() > 0 && !grid().isLoading(), 10000);
        assertEquals(List.of("f1", "f2", "f3", "f4", "f5", "f6", "more"), titles(grid().mAdapter));

        // Position 6 is the load-more card. The second page is the last one, so the grid ends at
        // f11 with no load-more card, and the selection lands on 5 (f6), the card just before
        // where the load-more card stood.
        click(grid(), 6);
        Host.idleUntil(() -> !grid().isLoading(), 10000);
        assertEquals(List.of("f1", "f2", "f3", "f4", "f5", "f6", "f7", "f8", "f9", "f10", "f11"), titles(grid().mAdapter));
        assertEquals(5, grid().getGridViewHolder().getGridView().getSelectedPosition());
    }

    @Test
    public void newVersionDialogOkAsksPermissionThenDownloadsAndInstalls() {
        // With setNewVersion the backend reports a newer app version, and the browse screen then
        // starts DialogActivity (see openDialog).
        Backend.setNewVersion(true);
        ActivityController<DialogActivity> dialog = openDialog();
        clickAction(dialog, 1);
        // OK first asks for storage permission. The update screen starts only after the permission
        // is granted, which started confirms here by returning null.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(started(activity, UpdateAppFragment.class));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric does not call back on its own. The grant is therefore recorded on the
        // application, and the result is delivered by hand with the browse screen's request code.
        activity.onRequestPermissionsResult(KinogoFragment.REQUEST_PERMISSION_INSTALL_PACKAGES,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent update = started(activity, UpdateAppFragment.class);
        // The browse screen is paused, as it would be when the update screen comes to the front.
        // The update activity then downloads and finishes itself, leaving its progress bar at 100
        // and an ACTION_VIEW intent with the APK MIME type.
        pageController.pause();
        UpdateAppFragment screen = Robolectric.buildActivity(UpdateAppFragment.class, update).setup().get();
        Host.idleUntil(screen::isFinishing, 10000);
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.progress)).getProgress());
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void newVersionDialogCancelDoesNothing() {
        Backend.setNewVersion(true);
        ActivityController<DialogActivity> dialog = openDialog();
        clickAction(dialog, 0);
        // Cancel leaves no permission request and no update screen.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(started(activity, UpdateAppFragment.class));
    }

    /** The browse screen opens the dialog; it stays open until a button is clicked. */
    ActivityController<DialogActivity> openDialog() {
        start(new Intent());
        // The browse screen starts the dialog during start. Its intent is replayed into a new
        // DialogActivity, because Robolectric does not launch started activities itself. The 300
        // ms idle lets the guided step show its text.
        Intent intent = started(activity, DialogActivity.class);
        pageController.pause();
        ActivityController<DialogActivity> dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup();
        Host.idleFor(300);
        assertTrue(Host.texts(dialog.get().getWindow().getDecorView()).contains("Доступна новая версия"));
        return dialog;
    }

    /** Clicks the dialog's button (id 1 OK, 0 Cancel), then returns to the browse screen as the system would. */
    void clickAction(ActivityController<DialogActivity> controller, long id) {
        GuidedStepFragment step = GuidedStepFragment.getCurrentGuidedStepFragment(controller.get().getFragmentManager());
        // The action is clicked through its row in the actions grid, found by its id, so the
        // dialog's own click handling runs; afterwards the dialog must be finishing.
        step.getGuidedActionsStylist().getActionsGridView().findViewHolderForAdapterPosition(step.findActionPositionById(id))
                .itemView.performClick();
        assertTrue(controller.get().isFinishing());
        // The dialog is paused before the browse screen resumes, and only then stopped and
        // destroyed. This is the system's order when an activity finishes, so the browse screen
        // gets its resume at the same point as on a device.
        controller.pause();
        pageController.resume();
        controller.stop().destroy();
    }

    @Test
    public void failedIndexLoadOpensErrorScreenAndClosesBrowse() {
        // With the backend stopped, the index request fails. The activity is built here without
        // start because its grid never fills; it finishes itself after starting ErrorActivity,
        // which shows the error text.
        Backend.stop();
        activity = Robolectric.buildActivity(PageKinogo.class).setup().get();
        Host.idleUntil(activity::isFinishing, 10000);
        Intent error = started(activity, ErrorActivity.class);
        ErrorActivity screen = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
        assertTrue(Host.texts(screen.getWindow().getDecorView()).contains("Ошибка. Попробуйте позже"));
    }

    @Test
    public void homeScreenChannelsHoldDeepLinksThatOpenDetails() {
        start(new Intent());
        ContentResolver resolver = activity.getContentResolver();
        Map<String, List<String>> links = new HashMap<>();
        // Channels and their preview programs appear asynchronously. The map is therefore cleared
        // and rebuilt on every poll, keyed by each channel's internal_provider_id and holding the
        // intent URIs of that channel's programs.
        Host.idleUntil(() -> {
            links.clear();
            try (Cursor c = resolver.query(TvContract.Channels.CONTENT_URI, new String[] {"_id", "internal_provider_id"}, null, null, null)) {
                while (c.moveToNext()) {
                    List<String> uris = new ArrayList<>();
                    try (Cursor p = resolver.query(TvContract.PreviewPrograms.CONTENT_URI, new String[] {"intent_uri"},
                            "channel_id = ?", new String[] {c.getString(0)}, null)) {
                        while (p.moveToNext())
                            uris.add(p.getString(0));
                    }
                    links.put(c.getString(1), uris);
                }
            }
            // The wait ends once both channels exist and Premiers holds its three programs;
            // KinogoM is then expected to hold five.
            return links.size() == 2 && links.get("Premiers").size() == 3;
        }, 10000);
        // Each program's intent URI ends in /playvideo/ followed by the item's URL, for example f1
        // first in KinogoM and f10 first in Premiers.
        assertEquals("movies://by.evrodor.movies/playvideo/f1", links.get("KinogoM").get(0));
        assertEquals(5, links.get("KinogoM").size());
        assertEquals("movies://by.evrodor.movies/playvideo/f10", links.get("Premiers").get(0));

        // The second Premiers link is delivered as a new ACTION_VIEW intent to the running
        // activity, as a launcher would send it, and it opens details for s2.
        pageController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(links.get("Premiers").get(1))));
        Intent details = started(activity, DetailViewKinogoActivity.class);
        assertEquals("s2", ((Recommend) details.getSerializableExtra("movie")).getUrl());
    }

    @Test
    public void bootCompletedReachesTheManifestReceiver() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // The query resolves against the manifest, so it shows the receiver is declared for
        // BOOT_COMPLETED. Idling the main looper then delivers the broadcast, and the receiver's
        // log line under the tag as spelled in the code shows that it ran.
        List<ResolveInfo> receivers = RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(boot, 0);
        assertEquals(LauncherNotificationReceiver.class.getName(), receivers.get(0).activityInfo.name);
        RuntimeEnvironment.getApplication().sendBroadcast(boot);
        ShadowLooper.idleMainLooper();
        assertEquals("ACTION_BOOT_COMPLETED received", ShadowLog.getLogsForTag("LauncherNotifcation").get(0).msg);
    }
}
