/*
 * Checks the phone home screen through the Phone helpers. It covers the tab set and the drawer,
 * the update sheet and its storage request, paging a category with the load-more button, a rebuilt
 * page keeping the films already loaded, clearing history from settings, and the TV channels tab.
 * Server state is changed either through Backend or by posting with API.Builder before the home
 * screen opens.
 */
package by.evrodor.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.movieclasses.Classes.Channel;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import by.evrodor.movies.Video.TVVideoActivity;
import host.Host;
import host.backend.Backend;

/** The phone program's home screen: tabs, drawer, category lists, TV channels. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    private static int count(View page) {
        // Every tab page keeps its list in recyclerFilms, so this one count serves the films,
        // history and channels pages.
        return ((RecyclerView) page.findViewById(R.id.recyclerFilms)).getAdapter().getItemCount();
    }

    @Test
    public void homeShowsTabsRecommendsAndDrawer() {
        MainActivity main = Phone.home();
        TabLayout tabs = main.findViewById(R.id.sliding_tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++)
            titles.add(tabs.getTabAt(i).getText().toString());
        // The tab order is fixed, and the drawer test below relies on Сериалы being at index 2.
        assertEquals(List.of("Главная", "Фильмы", "Сериалы", "Мультфильмы", "ТВ каналы", "Избранное", "История просмотров"), titles);
        // The server's technical message is shown in its own view on the home screen.
        assertTrue(Host.texts(main.findViewById(R.id.technicalMessage)).contains("Тестовый сервер: каталог небольшой, видео короткие."));
        assertEquals(5, ((RecyclerView) main.findViewById(R.id.recyclerRecommend)).getAdapter().getItemCount());

        // Choosing Сериалы in the drawer selects the matching tab instead of opening another
        // screen.
        Phone.drawer(main, "Сериалы");
        assertEquals(2, tabs.getSelectedTabPosition());
        // The drawer's settings entry: clearingHistoryInSettingsEmptiesTheHistoryTab.
    }

    @Test
    public void newVersionSheetAsksForStorageThenOpensUpdate() {
        // Set before the screen opens, so the first version check already reports a new version.
        Backend.setNewVersion(true);
        MainActivity main = Phone.home();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.update).performClick();
        // The result below is sent back with the same request code 3 that the screen asked with.
        assertEquals(3, shadowOf(main).getLastRequestedPermission().requestCode);
        // Robolectric records a permission request as a started activity with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        String[] storage = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        shadowOf(main.getApplication()).grantPermissions(storage);
        main.onRequestPermissionsResult(3, storage, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // With both storage permissions granted, the screen goes on to start the update screen,
        // which this call checks.
        Phone.started(main, UpdateActivity.class);
    }

    @Test
    public void categoryLoadsPagesUntilTheLast() {
        View page = Phone.tab(Phone.home(), "Фильмы");
        // The first page gives 6 films. The second adds 5 and is the last one, so the count
        // reaches 11 and the button hides.
        assertEquals(6, count(page));
        Phone.tap(page, "Загрузить ещё");
        Host.idleUntil(() -> count(page) == 11, 10000);
        assertEquals(View.GONE, page.findViewById(R.id.load_button).getVisibility());
    }

    @Test
    public void filmsAreNotRepeatedWhenAPageIsShownAgain() {
        MainActivity main = Phone.home();
        View page = Phone.tab(main, "Фильмы");
        Phone.tap(page, "Загрузить ещё");
        Host.idleUntil(() -> count(page) == 11, 10000);
        // Switching away lets the films page be rebuilt, which the next lines check by view
        // identity.
        Phone.tab(main, "История просмотров");
        View again = Phone.tab(main, "Фильмы");
        assertNotEquals(page, again);
        // The rebuilt page shows 11 again, not a page repeated on top of the 11.
        assertEquals(11, count(again));
    }

    @Test
    public void clearingHistoryInSettingsEmptiesTheHistoryTab() {
        // This device has watched f2 (what the player posts on leaving).
        final boolean[] done = new boolean[1];
        ((API.Builder) new API.Builder("https://api.movies.example/api/v16/history").addParam("url", "f2")
                .addParam("sezon", "0").addParam("seria", "0").addParam("time", "5")
                .setCallback(response -> done[0] = true)).post();
        // The history tab should then hold exactly that one entry.
        Host.idleUntil(() -> done[0], 10000);
        MainActivity main = Phone.home();
        View history = Phone.tab(main, "История просмотров");
        assertEquals(1, count(history));
        Phone.drawer(main, "Настройки");
        // Settings opens for a result, which is how the home screen learns that history was
        // cleared.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
        settings.findViewById(R.id.clearHistory).performClick();
        // Any toast marks the end of clearing.
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        settings.findViewById(R.id.back).performClick();
        // Settings' result code is passed on with no data, as the screen would receive it.
        shadowOf(main).receiveResult(request.intent, shadowOf(settings).getResultCode(), null);
        // The already shown history page empties on the result, without the tab being reopened.
        assertEquals(0, count(history));

        // The result may reach a home screen whose index has not arrived yet, as after recreation.
        synchronized (Backend.class) {
            // There is no assertion here; the check is that delivering the result to this new
            // screen throws nothing.
            MainActivity recreated = Robolectric.buildActivity(MainActivity.class).setup().get();
            recreated.onActivityResult(recreated.DELETE_HISTORY_REQUEST, shadowOf(settings).getResultCode(), null);
        }
    }

    @Test
    public void tvTabListsChannelsOpensOneAndRefreshes() {
        MainActivity main = Phone.home();
        View page = Phone.tab(main, "ТВ каналы");
        RecyclerView grid = page.findViewById(R.id.recyclerFilms);
        // The server lists three channels.
        assertEquals(3, grid.getAdapter().getItemCount());
        Phone.tapItem(grid, 1);
        Intent open = Phone.started(main, TVVideoActivity.class);
        TVVideoActivity player = Robolectric.buildActivity(TVVideoActivity.class, open).setup().get();
        // The player shows the channel that was tapped, the second one.
        assertTrue(Host.texts(player.getWindow().getDecorView()).contains("Новости 24"));

        Phone.tap(page, "Обновить");
        // The refresh button is disabled while loading, so its being enabled again marks the end
        // of the reload.
        Host.idleUntil(() -> page.findViewById(R.id.load_button).isEnabled(), 10000);
        // Tapping the same channel after the refresh starts a new player intent carrying the
        // reloaded list.
        Phone.tapItem(grid, 1);
        // Each load hands out new stream links.
        Channel.Response before = (Channel.Response) open.getSerializableExtra("channels");
        // Channels travel as a serialized Channel.Response in the "channels" extra, so the two
        // intents can be compared.
        Channel.Response after = (Channel.Response) Phone.started(main, TVVideoActivity.class).getSerializableExtra("channels");
        // The second channel's stream differs between the two intents, which shows that the
        // refresh replaced the links.
        assertNotEquals(before.channels.get(1).getStream(), after.channels.get(1).getStream());
    }
}
