/*
 * Tests the TV channels row and TVVideoActivity. clickChannel opens the row through TvRows and
 * clicks a card, which yields the intent carrying the channel list, and play builds the player
 * from that intent and waits for ExoPlayer to be ready. player instead builds a list of its own,
 * in which channel 7 offers 480 and 720 and channel 3 offers only 480. The quality checks go
 * through the player's own quality button, and the picture checks measure the video frame after
 * each zoom tap. setUp clears the preferences so that no saved quality carries over between tests.
 */
package by.evrodor.movies.Video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.evrodor.movies.GridFragment;
import by.evrodor.movies.R;
import by.evrodor.movies.TvRows;

import com.example.movieclasses.Classes.Channel;
import com.google.android.exoplayer2.Player;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import host.Host;
import host.backend.Backend;

/** The TV channels row (category 9997) → TVVideoActivity, and the rules the channel player rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class TVVideoActivityTest {
    /**
     * Names in the order the backend lists them, so positions 0 to 2 match these names.
     */
    private static final List<String> CHANNELS = List.of("Первый тестовый", "Новости 24", "Кино и музыка");

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    /** Opens the channels row, waits for its cards and clicks the one at this position; returns the intent the page sent. */
    private static Intent clickChannel(int position) {
        GridFragment page = TvRows.open(9997);
        Host.idleUntil(() -> Host.texts(page.getView()).containsAll(CHANNELS), 5000);
        // Only the item matters to the listener; the view holder, row holder and row are null.
        page.getOnItemViewClickedListener().onItemClicked(null, page.getAdapter().get(position), null, null);
        return shadowOf(page.getActivity()).getNextStartedActivity();
    }

    /** A player opened on a list of its own: channel 7 with 480 and 720, channel 3 with 480 only. */
    private static TVVideoActivity player(int selectedId) {
        String media = System.getProperty("movies.backend") + "/media/";
        // Written with single quotes, which become double quotes before Gson parses the text, so
        // the Java string needs no escapes.
        String json = "{'selected_id':" + selectedId + ",'channels':[{'id':7,'name':'A','stream':'" + media + "f1/480.m3u8','stream_hq':'"
                + media + "f1/720.m3u8'},{'id':3,'name':'B','stream':'" + media + "f2/480.m3u8'}]}";
        return play(new Intent(RuntimeEnvironment.getApplication(), TVVideoActivity.class)
                .putExtra("channels", new Gson().fromJson(json.replace('\'', '"'), Channel.Response.class)));
    }

    private static TVVideoActivity play(Intent intent) {
        TVVideoActivity player = Robolectric.buildActivity(TVVideoActivity.class, intent).setup().get();
        ready(player);
        return player;
    }

    private static void ready(TVVideoActivity player) {
        // Playback only counts as started once the player reaches STATE_READY, for up to 10000.
        Host.idleUntil(() -> player.exoPlayer.getPlaybackState() == Player.STATE_READY, 10000);
    }

    /** Opens the quality sheet with the player's own button and returns it. */
    private static ActionBottomDialogFragment sheet(TVVideoActivity player) {
        player.findViewById(R.id.exo_quality_button).performClick();
        // Lets the dialog's fragment transaction commit so that the lookup by tag finds it.
        Host.idleFor(100);
        return (ActionBottomDialogFragment) player.getSupportFragmentManager().findFragmentByTag(ActionBottomDialogFragment.TAG);
    }

    private static String selected(TVVideoActivity player) {
        ActionBottomDialogFragment sheet = sheet(player);
        // Dismissed so that no sheet is left open when the next check opens another.
        sheet.dismiss();
        Host.idleFor(50);
        return sheet.qualities.getSelected();
    }

    private static boolean isChecked(View item) {
        // Drawables loaded from the same resource share a ConstantState, so identity shows whether
        // the row carries the check icon.
        return ((ImageView) item.findViewById(R.id.image)).getDrawable().getConstantState()
                == item.getContext().getDrawable(R.drawable.check).getConstantState();
    }

    /** The picture frame's size in a 1000x500 view: FIT 888x500, FILL 1000x500, ZOOM 1000x562. */
    private static String frame(TVVideoActivity player) {
        View frame = player.exoPlayerView.getChildAt(0);
        // The frame is measured at an exact 1000x500 so that the result depends only on the zoom
        // mode.
        frame.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        return frame.getMeasuredWidth() + "x" + frame.getMeasuredHeight();
    }

    private static void saveQuality(String quality) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("settings_quality", quality).commit();
    }

    @Test
    public void channelsRowOpensThePlayerWithItsControls() {
        Intent intent = clickChannel(0);
        Channel.Response sent = (Channel.Response) intent.getSerializableExtra("channels");
        List<String> names = new ArrayList<>();
        for (Channel c : sent.channels)
            names.add(c.getName());
        assertEquals(CHANNELS, names);
        // Position 0 sends the whole list with the first channel's id, 1, as the selected one.
        assertEquals(1, sent.selected_id);
        TVVideoActivity player = play(intent);
        assertEquals("Первый тестовый", player.currentVideoTitle);

        // channel strip
        player.recyclerSeries.findViewHolderForAdapterPosition(2).itemView.performClick();
        ready(player);
        assertEquals("Кино и музыка", player.currentVideoTitle);
        assertEquals(3, player.channels.selected_id);

        // quality sheet: the channel's qualities, the best one checked; picking the other plays and saves it
        ViewGroup items = sheet(player).getView().findViewById(R.id.itemsContainer);
        Map<String, Boolean> shown = new TreeMap<>();
        for (int i = 0; i < items.getChildCount(); i++)
            shown.put(((TextView) items.getChildAt(i).findViewById(R.id.title)).getText().toString(), isChecked(items.getChildAt(i)));
        assertEquals(Map.of("480", false, "720", true), shown);
        // Clicks the row without the check, which here is 480.
        for (int i = 0; i < items.getChildCount(); i++)
            if (!isChecked(items.getChildAt(i)))
                items.getChildAt(i).performClick();
        ready(player);
        // Picking a quality saves it under the same key that the settings screen writes.
        assertEquals("480", PreferenceManager.getDefaultSharedPreferences(player).getString("settings_quality", null));
        assertEquals("480", selected(player));

        // zoom: fit → fill → zoom → fit; rotate flips landscape
        List<String> frames = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            player.findViewById(R.id.exo_zoom_icon).performClick();
            frames.add(frame(player));
        }
        // The frame starts in fit mode, so the three taps give fill (1000x500), then zoom
        // (1000x562), then fit again (888x500).
        assertEquals(List.of("1000x500", "1000x562", "888x500"), frames);
        // Each tap switches between landscape and reverse landscape.
        player.findViewById(R.id.exo_rotate_button).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, player.getRequestedOrientation());
        player.findViewById(R.id.exo_rotate_button).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
    }

    @Test
    public void staleLinkReloadsTheListAndReplaysTheSameChannel() {
        // Position 2 is the channel with id 3.
        Intent intent = clickChannel(2);
        String stale = ((Channel.Response) intent.getSerializableExtra("channels")).channels.get(2).getStream_hq();
        // Makes the links already carried in the intent stale, so the player has to fetch the list
        // again.
        Backend.expireChannelLinks();
        TVVideoActivity player = play(intent);
        assertEquals(3, player.channels.selected_id);
        assertEquals("Кино и музыка", player.currentVideoTitle);
        // After the reload the same channel plays from a new high-quality link.
        assertNotEquals(stale, player.getChannelById(3).getStream_hq());
    }

    @Test
    public void channelIsLookedUpById() {
        TVVideoActivity player = player(3);
        assertEquals("B", player.currentVideoTitle);
        assertEquals("A", player.getChannelById(7).getName());
        // An id missing from the list gives null.
        assertNull(player.getChannelById(5));
    }

    @Test
    public void savedQualityWinsWhenOfferedElseThePriorityThenTheFirstOffered() {
        saveQuality("480");
        // "480" is saved and channel 7 offers it, so it wins.
        assertEquals("480", selected(player(7)));
        saveQuality("1080");
        TVVideoActivity player = player(7);
        // "1080" is saved but not offered, so the priority picks 720 over 480.
        assertEquals("720", selected(player));
        // Switching to channel 3, which offers only 480, selects that.
        player.recyclerSeries.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("480", selected(player));
        // Out of 360, 1080 and 480, the priority picks 1080.
        assertEquals("1080", player.qualityPriority(Map.of("360", "a", "1080", "b", "480", "c")));
        // A name outside the priority is still returned when it is the first, and only, one
        // offered.
        assertEquals("hd", player.qualityPriority(Map.of("hd", "a")));
    }
}
