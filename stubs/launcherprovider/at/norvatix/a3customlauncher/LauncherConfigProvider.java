/*
 * Stand-in for the custom launcher app's content provider (authority "com.taxieu.db", path "configs"),
 * which the driver app's LauncherContentProvider plugin reads and writes through TeuLauncherDb. The
 * launcher app is not available, so this provider keeps the launcher's "config" rows in an in-memory
 * SQLite database. Only what the driver app calls is here: query, insert and update of the configs
 * path. Tests register it with Robolectric.buildContentProvider(...).create("com.taxieu.db").
 */
package at.norvatix.a3customlauncher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class LauncherConfigProvider extends ContentProvider {

    public static final String AUTHORITY = "com.taxieu.db";
    private static final String TABLE = "config";
    private static final int CONFIGS = 100;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "configs", CONFIGS);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, pin TEXT, pin_version TEXT,"
                        + " white_list TEXT, launcher_version TEXT, admin_mode_start_time INTEGER,"
                        + " app_title VARCHAR, ab_autostart INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private void checkUri(Uri uri) {
        if (MATCHER.match(uri) != CONFIGS) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        checkUri(uri);
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        checkUri(uri);
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        checkUri(uri);
        return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete is not used by the driver app");
    }

    @Override
    public String getType(Uri uri) {
        checkUri(uri);
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + TABLE;
    }
}
