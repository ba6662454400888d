/*
 * Host stand-in: stands in for the TV system's home-screen provider (authority android.media.tv),
 * which Robolectric does not have. Tables channel and preview_program live in an in-memory SQLite
 * database; channel logos are files in the cache directory. The start and the tests register it
 * with Robolectric.setupContentProvider(TvProviderStandIn.class, "android.media.tv").
 */
package host.tv;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;

import java.io.File;
import java.io.FileNotFoundException;

public class TvProviderStandIn extends ContentProvider {
    private static final String CHANNEL = "channel";
    private static final String PREVIEW_PROGRAM = "preview_program";
    private static final int CHANNELS = 1;
    private static final int CHANNEL_ID = 2;
    private static final int CHANNEL_LOGO = 3;
    private static final int PROGRAMS = 4;
    private static final int PROGRAM_ID = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(TvContract.AUTHORITY, CHANNEL, CHANNELS);
        MATCHER.addURI(TvContract.AUTHORITY, CHANNEL + "/#", CHANNEL_ID);
        MATCHER.addURI(TvContract.AUTHORITY, CHANNEL + "/#/logo", CHANNEL_LOGO);
        MATCHER.addURI(TvContract.AUTHORITY, PREVIEW_PROGRAM, PROGRAMS);
        MATCHER.addURI(TvContract.AUTHORITY, PREVIEW_PROGRAM + "/#", PROGRAM_ID);
    }

    private SQLiteOpenHelper database;

    @Override
    public boolean onCreate() {
        // With a null name the database lives only in memory, so channels and programs vanish with
        // each provider instance, unlike the system TV provider, which keeps them on disk.
        database = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Only these columns exist, so a ContentValues holding any other TvContract column
                // makes SQLite reject the row; insert then gets -1 and returns null, where the
                // system provider has the full column set.
                db.execSQL("CREATE TABLE " + CHANNEL + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + TvContract.Channels.COLUMN_DISPLAY_NAME + " TEXT, "
                        + TvContract.Channels.COLUMN_DESCRIPTION + " TEXT, "
                        + TvContract.Channels.COLUMN_TYPE + " TEXT, "
                        + TvContract.Channels.COLUMN_INPUT_ID + " TEXT, "
                        + TvContract.Channels.COLUMN_APP_LINK_INTENT_URI + " TEXT, "
                        + TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID + " TEXT, "
                        + TvContract.Channels.COLUMN_BROWSABLE + " INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE " + PREVIEW_PROGRAM + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + TvContract.PreviewPrograms.COLUMN_CHANNEL_ID + " INTEGER, "
                        + TvContract.PreviewPrograms.COLUMN_TITLE + " TEXT, "
                        + TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI + " TEXT, "
                        + TvContract.PreviewPrograms.COLUMN_INTENT_URI + " TEXT, "
                        + TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID + " TEXT, "
                        + TvContract.PreviewPrograms.COLUMN_CONTENT_ID + " TEXT, "
                        + TvContract.PreviewPrograms.COLUMN_POSTER_ART_ASPECT_RATIO + " INTEGER, "
                        + TvContract.PreviewPrograms.COLUMN_TYPE + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        // No row is filtered by the calling package here, while the system TV provider limits
        // ordinary apps to their own channels and programs.
        return database.getReadableDatabase().query(table(match), projection, where(match, selection),
                whereArgs(uri, match, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        if (match != CHANNELS && match != PROGRAMS)
            throw new IllegalArgumentException("Cannot insert into " + uri);
        long id = database.getWritableDatabase().insert(table(match), null, values);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        return database.getWritableDatabase().update(table(match), values, where(match, selection),
                whereArgs(uri, match, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        return database.getWritableDatabase().delete(table(match), where(match, selection),
                whereArgs(uri, match, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        switch (match(uri)) {
            case CHANNELS:
                return TvContract.Channels.CONTENT_TYPE;
            case CHANNEL_ID:
                return TvContract.Channels.CONTENT_ITEM_TYPE;
            case PROGRAMS:
                return TvContract.PreviewPrograms.CONTENT_TYPE;
            case PROGRAM_ID:
                return TvContract.PreviewPrograms.CONTENT_ITEM_TYPE;
            default:
                return "image/png";
        }
    }

    /** The logo of channel/#/logo, kept as a file. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (match(uri) != CHANNEL_LOGO)
            throw new FileNotFoundException(uri.toString());
        File logo = new File(getContext().getCacheDir(), "channel-logo-" + uri.getPathSegments().get(1) + ".png");
        return ParcelFileDescriptor.open(logo, ParcelFileDescriptor.parseMode(mode));
    }

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH)
            throw new IllegalArgumentException("Unknown URI " + uri);
        return match;
    }

    private static String table(int match) {
        if (match == CHANNEL_LOGO)
            throw new IllegalArgumentException("The logo is a file");
        return match <= CHANNEL_ID ? CHANNEL : PREVIEW_PROGRAM;
    }

    private static String where(int match, String selection) {
        return match == CHANNEL_ID || match == PROGRAM_ID
                ? DatabaseUtils.concatenateWhere(selection, BaseColumns._ID + " = ?") : selection;
    }

    private static String[] whereArgs(Uri uri, int match, String[] selectionArgs) {
        return match == CHANNEL_ID || match == PROGRAM_ID
                ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()})
                : selectionArgs;
    }
}
