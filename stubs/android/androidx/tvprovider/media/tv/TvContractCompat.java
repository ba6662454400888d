/*
 * Stand-in for androidx.tvprovider (not the real library): the names and URIs of the TV
 * home-screen provider, taken from android.media.tv.TvContract.
 */
package androidx.tvprovider.media.tv;

import android.content.ComponentName;
import android.media.tv.TvContract;
import android.net.Uri;
import android.provider.BaseColumns;

public final class TvContractCompat {

    private TvContractCompat() {
    }

    public static String buildInputId(ComponentName name) {
        return TvContract.buildInputId(name);
    }

    public static Uri buildPreviewProgramUri(long previewProgramId) {
        return TvContract.buildPreviewProgramUri(previewProgramId);
    }

    public static final class Channels {
        public static final Uri CONTENT_URI = TvContract.Channels.CONTENT_URI;
        public static final String _ID = BaseColumns._ID;
        public static final String COLUMN_INTERNAL_PROVIDER_ID = TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID;
        public static final String COLUMN_BROWSABLE = TvContract.Channels.COLUMN_BROWSABLE;
        public static final String TYPE_PREVIEW = TvContract.Channels.TYPE_PREVIEW;

        private Channels() {
        }
    }

    public static final class PreviewPrograms {
        public static final String _ID = BaseColumns._ID;
        public static final String COLUMN_CHANNEL_ID = TvContract.PreviewPrograms.COLUMN_CHANNEL_ID;

        private PreviewPrograms() {
        }
    }

    public interface PreviewProgramColumns {
        /** Movie poster, 1:1.441; the framework's ratios are 0 to 4, this one is the compat library's. */
        int ASPECT_RATIO_MOVIE_POSTER = 5;
        int TYPE_MOVIE = TvContract.PreviewPrograms.TYPE_MOVIE;
    }
}
