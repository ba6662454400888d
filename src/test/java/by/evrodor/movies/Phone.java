/*
 * Helpers shared by the phone tests. They build screens with Robolectric and wait until each has
 * loaded from the test backend, pass the intent one screen started into the next, and find and tap
 * views by their text. The waits poll visibility or enabled state, because loading ends off the
 * main thread. started consumes the next started intent, so calls must follow the order in which
 * the program starts screens. settle draws the window because some scrolls only advance while
 * drawing.
 */
package by.evrodor.movies;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import by.evrodor.movies.Video.VideoActivity;
import host.Host;

/** Helpers of the phone program's tests: start screens as the program does, find and tap views. */
public final class Phone {
    private Phone() {
    }

    /** The home screen once the index has arrived. */
    public static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The content view turns visible once the index has loaded; until then the tabs and lists
        // are empty.
        Host.idleUntil(() -> main.findViewById(R.id.content).getVisibility() == View.VISIBLE, 10000);
        return main;
    }

    /** Taps the tab with this title and returns its page once it shows its list. */
    public static View tab(MainActivity main, String title) {
        tap(main.findViewById(R.id.sliding_tabs), title);
        // Settling lets the pager slide to the tapped tab, so the selected position and its
        // fragment are up to date when read.
        settle(main);
        int position = ((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.sliding_tabs)).getSelectedTabPosition();
        // The tag is the one FragmentPagerAdapter gives its pages: pager id plus position. The
        // load button turning enabled marks that the page's list has arrived.
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
        Host.idleUntil(() -> page.getView().findViewById(R.id.load_button).isEnabled(), 10000);
        return page.getView();
    }

    /** Lets a second pass and draws the window, so that scrolls and slides driven by drawing end. */
    public static void settle(Activity activity) {
        for (int i = 0; i < 2; i++) {
            // Each pass runs one second of posted work and then draws onto a 1080 by 1920 bitmap.
            // Two passes let a scroll started by the first draw finish in the second.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        }
        ShadowLooper.idleMainLooper();
    }

    /** Chooses this drawer entry, as a tap on its row does. */
    public static void drawer(MainActivity main, String title) {
        MenuBuilder menu = (MenuBuilder) ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        for (MenuItem item : menu.getVisibleItems()) {
            MenuItem found = item;
            // Either the entry's own title or one of its sub-entries may match. found starts as
            // the entry and moves to a matching sub-entry, the last one if several match.
            for (int i = 0; item.hasSubMenu() && i < item.getSubMenu().size(); i++)
                if (item.getSubMenu().getItem(i).getTitle().toString().equals(title))
                    found = item.getSubMenu().getItem(i);
            if (found.getTitle().toString().equals(title)) {
                // performItemAction runs the menu's item handling as a tap on the row would.
                menu.performItemAction(found, 0);
                return;
            }
        }
        // Execution reaches here only when no visible entry or sub-entry has this title.
        throw new AssertionError("no drawer entry " + title);
    }

    /** The details screen for this intent once the film's page has arrived. */
    public static DetailsActivity details(Intent intent) {
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        Host.idleUntil(() -> details.findViewById(R.id.loader).getVisibility() == View.GONE, 10000);
        return details;
    }

    /** The player the details screen started for its result, once the media is ready. */
    public static VideoActivity player(DetailsActivity details) {
        ShadowActivity.IntentForResult request = shadowOf(details).getNextStartedActivityForResult();
        // The details screen starts the player for a result with request code 1. Any other pending
        // intent, or none, fails the test.
        if (request == null || request.requestCode != 1 || !request.intent.getComponent().getClassName().equals(VideoActivity.class.getName()))
            throw new AssertionError("did not start the player");
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, request.intent).setup().get();
        Host.idleUntil(() -> player.findViewById(R.id.spin_kit_video).getVisibility() == View.GONE, 10000);
        return player;
    }

    /** Builds the activity the given one started last, with exactly that intent. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** The intent the given activity started last, which must be for this screen. */
    public static Intent started(Activity from, Class<?> type) {
        // Idling first runs posted work that may call startActivity. getNextStartedActivity
        // removes the intent it returns, so the next call sees the next start; the failure message
        // shows what was started instead.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("did not start " + type.getSimpleName() + ": " + intent);
        return intent;
    }

    /** The shown view with this text (depth first), or null. */
    public static View find(View view, String text) {
        return TvSteps.find(view, text::equals);
    }

    /** Taps the view showing this text, or its nearest clickable parent. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null)
            throw new AssertionError("no view shows " + text + " in " + Host.texts(root));
        // Text usually sits in a non-clickable child, such as a label inside a row, so parents are
        // climbed until one handles clicks.
        while (!view.isClickable())
            view = (View) view.getParent();
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Lays the list out and taps its item at this position. */
    public static void tapItem(RecyclerView list, int position) {
        // The list has no real window, so it is measured and laid out at 1080 by 1920 by hand.
        // scrollToPosition only takes effect on the next layout, which is why a second pass is
        // needed before the holder at that position exists.
        int width = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY);
        list.measure(width, height);
        list.layout(0, 0, 1080, 1920);
        list.scrollToPosition(position);
        list.measure(width, height);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }
}
