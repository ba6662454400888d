/*
 * Publishes app content as Android TV home-screen preview channels through the TV content
 * provider. addChannel looks up existing channels by internal provider id with loadChannels. A
 * missing channel is inserted with a logo and an app link; an existing one has its programs
 * deleted. Each Recommend then becomes a movie preview program whose intent URI carries its URL.
 * decodeVideoId strips that URI prefix off again for PageKinogo.
 */
package by.evrodor.movies;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.tv.TvContract;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.DrawableRes;
import androidx.annotation.WorkerThread;
import androidx.tvprovider.media.tv.Channel;
import androidx.tvprovider.media.tv.ChannelLogoUtils;
import androidx.tvprovider.media.tv.PreviewProgram;
import androidx.tvprovider.media.tv.TvContractCompat;

import com.example.movieclasses.Classes.Recommend;

import java.util.ArrayList;
import java.util.HashMap;

public class SampleTVProvider {
    public static final String SCHEME = "movies";
    public static final String APPS_LAUNCH_HOST = "by.evrodor.movies";
    public static final String START_APP_ACTION_PATH = "startapp";
    public static final String PLAY_VIDEO_ACTION_PATH = "playvideo";
    private static final Uri PREVIEW_PROGRAMS_CONTENT_URI = Uri.parse("content://android.media.tv/preview_program");
    private static final String TAG = "SampleTvProvider";

    private static String createInputId(Context context) {
        ComponentName serviceComponent = new ComponentName(context, PageKinogo.class.getName());
        // The input id is built from a ComponentName naming the PageKinogo activity.
        return TvContractCompat.buildInputId(serviceComponent);
    }

    @WorkerThread
    private static void writeChannelLogo(Context context, long channelId, @DrawableRes int id) {
        // Decodes the drawable into a bitmap and stores it as the channel's logo.
        ChannelLogoUtils.storeChannelLogo(context, channelId, BitmapFactory.decodeResource(context.getResources(), id));
    }

    /**
     * Column order matters: the index constants below read the id at 0 and the provider id at 1.
     * The browsable column is fetched but not read.
     */
    static final String[] CHANNELS_MAP_PROJECTION = {
            TvContractCompat.Channels._ID,
            TvContractCompat.Channels.COLUMN_INTERNAL_PROVIDER_ID,
            TvContractCompat.Channels.COLUMN_BROWSABLE};
    static final int CHANNELS_COLUMN_ID_INDEX = 0;
    static final int CHANNELS_COLUMN_INTERNAL_PROVIDER_ID_INDEX = 1;

    /** Проверка по Id */
    public static long getChanelId(Context context, String internalProviderId) {
        // Returns the row id of the channel with this provider id, or -1 when there is none. Each
        // call loads the whole channel table.
        HashMap<String, Long> channelsMap = loadChannels(context);
        if (channelsMap.containsKey(internalProviderId)) {
            return channelsMap.get(internalProviderId);
        }

        return -1;
    }

    @WorkerThread
    static long addChannel(Context context, ArrayList<Recommend> recommendArrayList) {
        // Default recommendations channel; KinogoFragment checks the same id to decide whether the
        // channel already exists.
        String internalProviderId = "KinogoM";
        String displayName = App.getStringFromSources(R.string.app_name);
        String description = "Recommendations";
        return addChannel(context, internalProviderId, displayName, description, recommendArrayList);
    }

    @WorkerThread
    static long addChannel(Context context, String internalProviderId, String displayName, String description, ArrayList<Recommend> recommendArrayList) {

        // Returns 0 when the insert fails or an exception occurs before the id is known.
        long channelId = 0;
        try {

            HashMap<String, Long> channelsMap = loadChannels(context);
            // Channels are matched by internal provider id, so repeated calls with the same id
            // reuse one channel.
            if (!channelsMap.containsKey(internalProviderId)) {
                String inputId = createInputId(context);
                Channel channel = new Channel.Builder()
                        .setDisplayName(displayName)
                        .setDescription(description)
                        .setType(TvContractCompat.Channels.TYPE_PREVIEW)
                        .setInputId(inputId)
                        .setAppLinkIntentUri(Uri.parse(SCHEME + "://" + APPS_LAUNCH_HOST + "/" + START_APP_ACTION_PATH))
                        .setInternalProviderId(internalProviderId)
                        .build();

                Uri channelUri = context.getContentResolver().insert(TvContract.Channels.CONTENT_URI, channel.toContentValues());

                // A null or empty URI means the provider refused the insert, and no programs are
                // added.
                if (channelUri == null || channelUri.equals(Uri.EMPTY)) {
                    Log.e(TAG, "Insert channel failed");
                    return 0;
                }
                channelId = ContentUris.parseId(channelUri);
                // The logo is written only for new channels.
                writeChannelLogo(context, channelId, R.drawable.app_link);
            } else {
                channelId = channelsMap.get(internalProviderId);
                // An existing channel is emptied first, so the new list replaces the old programs
                // instead of adding to them.
                deleteAllProgrammsFromChannel(context, channelId);
            }

            for (int i = 0; i < recommendArrayList.size(); i++) {
                Recommend recommend = recommendArrayList.get(i);
                String videoId = recommend.getUrl();
                String contentId = recommend.getUrl();

                // build preview program
                PreviewProgram program = new PreviewProgram.Builder()
                        .setChannelId(channelId)
                        .setTitle(recommend.getTitle())
                        .setPosterArtUri(Uri.parse(recommend.getPoster()))
                        .setIntentUri(Uri.parse(SCHEME + "://" + APPS_LAUNCH_HOST + "/" + PLAY_VIDEO_ACTION_PATH + "/" + videoId))
                        .setInternalProviderId(videoId)
                        .setContentId(contentId)
                        .setPosterArtAspectRatio(TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_MOVIE_POSTER)
                        .setType(TvContractCompat.PreviewProgramColumns.TYPE_MOVIE)
                        .build();

                // Programs are inserted one at a time. An exception stops the loop and leaves the
                // earlier inserts in place.
                context.getContentResolver().insert(PREVIEW_PROGRAMS_CONTENT_URI, program.toContentValues());

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return channelId;
    }

    /**
     * Maps each channel's internal provider id to its row id. If two rows share a provider id, the
     * last one read wins.
     */
    private static HashMap<String, Long> loadChannels(Context context) {
        HashMap<String, Long> channelsMap = new HashMap<>();
        Cursor cursor = context.getContentResolver().query(
                TvContractCompat.Channels.CONTENT_URI, CHANNELS_MAP_PROJECTION, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    channelsMap.put(
                            cursor.getString(CHANNELS_COLUMN_INTERNAL_PROVIDER_ID_INDEX),
                            cursor.getLong(CHANNELS_COLUMN_ID_INDEX));
                }
            } finally {
                // Closed in finally, so the cursor is released even if reading throws.
                cursor.close();
            }
        }
        return channelsMap;
    }

    /**
     * deleteAllProgrammsFromChannel reads the id at index 0 and the channel id at 1, following
     * this order.
     */
    static final String[] PROGRAMMS_MAP_PROJECTION = {
            TvContractCompat.PreviewPrograms._ID,
            TvContractCompat.PreviewPrograms.COLUMN_CHANNEL_ID};

    private static void deleteAllProgrammsFromChannel(Context context, long channelId) {

        // Queries all preview programs, filters them by channel in Java and deletes each match by
        // its own URI.
        Cursor cursor = context.getContentResolver().query(
                PREVIEW_PROGRAMS_CONTENT_URI, PROGRAMMS_MAP_PROJECTION, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    long iChannelId = cursor.getLong(1);
                    if (iChannelId == channelId) {
                        long iProgramId = cursor.getLong(0);
                        Uri iProgramUri = TvContractCompat.buildPreviewProgramUri(iProgramId);
                        context.getContentResolver().delete(iProgramUri, null, null);
                    }
                }
            } finally {
                cursor.close();
            }
        }

    }

    public static String decodeVideoId(Uri uri) {
        String result = uri.toString();
        // Reverses the intent URI built in addChannel: removing the prefix leaves the video id. A
        // URI without the prefix comes back whole.
        result = result.replace(SampleTVProvider.SCHEME + "://" + SampleTVProvider.APPS_LAUNCH_HOST + "/" + SampleTVProvider.PLAY_VIDEO_ACTION_PATH + "/", "");
        return result;
    }
}
