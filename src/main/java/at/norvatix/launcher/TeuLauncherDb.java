/*
 * Reads and writes single columns of the launcher config table through the content provider at
 * Config.CONTENT_URI. Each setter puts one column into ContentValues and hands it to
 * insertOrUpdateData. That method updates all rows and inserts only when no row was updated, so
 * the setters never add a row while one exists. Each getter queries the same URI, reads only the
 * first row, closes the cursor in a finally block, and returns a fixed fallback when there is no
 * cursor, no row or a NULL column. isAdminModeActive derives its answer from the stored start time
 * plus a fixed window.
 */
package at.norvatix.launcher;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class TeuLauncherDb {

    private static final String TAG = TeuLauncherDb.class.getClass().getSimpleName();

    /**
     * Returned by getPin when no pin is stored.
     */
    private static final String DEFAULT_PIN = "DEFAULT_PIN_PLACEHOLDER";
    private static final String DEFAULT_LAUNCHER_VERSION = "n/a";
    private static final String DEFAULT_PIN_VERSION = "n/a";
    private static final String DEFAULT_LAUNCHER_TITLE = "FMS Launcher";
    /**
     * 600 seconds. isAdminModeActive multiplies by 1000 to compare against the millisecond clock.
     */
    public static final int ADMIN_MODE_DURATION_IN_SECONDS = 10 * 60;

    public static void setAppTitle(ContentResolver cr, String appTitle) {
        ContentValues cv = new ContentValues();
        cv.put(TeuLauncherDescriptor.Config.Cols.APP_TITLE, appTitle);

        insertOrUpdateData(cr, cv);
    }

    public static String getAppTitle(ContentResolver cr) {
        // The table-qualified id "config._id" is aliased back to "_id". Only the APP_TITLE column
        // is read from the result.
        String[] projection = { TeuLauncherDescriptor.Config.Cols.ID_FULL_QUALIFIED + " AS _id", TeuLauncherDescriptor.Config.Cols.APP_TITLE };
        // An empty selection with no arguments applies no filter, so every row comes back and only
        // the first is used.
        Cursor cursor = cr.query(TeuLauncherDescriptor.Config.CONTENT_URI, projection, "", null, null);
        try {
            // A null cursor, an empty cursor and a NULL value all fall through to the default
            // title.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndexOrThrow(TeuLauncherDescriptor.Config.Cols.APP_TITLE)))
                return cursor.getString(cursor.getColumnIndexOrThrow(TeuLauncherDescriptor.Config.Cols.APP_TITLE));
        } finally {
            // Runs even after the return inside try, so the cursor is closed on every path.
            if (cursor != null) cursor.close();
        }

        return DEFAULT_LAUNCHER_TITLE;
    }

    public static void setPin(ContentResolver cr, String pin) {
        ContentValues cv = new ContentValues();
        cv.put(TeuLauncherDescriptor.Config.Cols.PIN,pin);

        insertOrUpdateData(cr, cv);
    }

    public static String getPin(ContentResolver cr) {
        String[] projection = { TeuLauncherDescriptor.Config.Cols.ID_FULL_QUALIFIED + " AS _id", TeuLauncherDescriptor.Config.Cols.PIN};
        Cursor cursor =  cr.query(TeuLauncherDescriptor.Config.CONTENT_URI, projection, "", null, null);
        try {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndexOrThrow(TeuLauncherDescriptor.Config.Cols.PIN)))
                return cursor.getString(cursor.getColumnIndexOrThrow(TeuLauncherDescriptor.Config.Cols.PIN));
        } finally {
            if (cursor != null) cursor.close();
        }

        return DEFAULT_PIN;
    }

    public static void setPinVersion(ContentResolver cr, String pinVersion) {
        ContentValues cv = new ContentValues();
        cv.put(TeuLauncherDescriptor.Config.Cols.PIN_VERSION, pinVersion);

        insertOrUpdateData(cr, cv);
    }

    public static String getPinVersion(ContentResolver cr) {
        String[] projection = { TeuLauncherDescriptor.Config.Cols.ID_FULL_QUALIFIED + " AS _id", TeuLauncherDescriptor.Config.Cols.PIN_VERSION };
        Cursor cursor =  cr.query(TeuLauncherDescriptor.Config.CONTENT_URI, projection, "", null, null);

        try {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndexOrThrow(TeuLauncherDescriptor.Config.Cols.PIN_VERSION)))
                return cursor.getString(cursor.getColumnIndexOrThrow(TeuLauncherDescriptor.Config.Cols.PIN_VERSION));
        } finally {
            if (cursor != null) cursor.close();
        }

        return DEFAULT_PIN_VERSION;
    }

    public static void setWhiteList(ContentResolver cr, List<String> newEntries) {
        // Stored as JSON array text, e.g. the list a, b becomes ["a","b"], which getWhiteList
        // parses back.
        String jsonEntries = new Gson().toJson(newEntries, new TypeToken<List<String>>() {}.getType());

        ContentValues cv = new ContentValues();
        cv.put(TeuLauncherDescriptor.Config.Cols.WHITE_LIST, jsonEntries);

        insertOrUpdateData(cr, cv);
    }

    public static List<String> getWhiteList(ContentResolver cr) {
        String[] projection = { TeuLauncherDescriptor.Config.Cols.ID_FULL_QUALIFIED + " AS _id", TeuLauncherDescriptor.Config.Cols.WHITE_LIST };

        Cursor cursor =  cr.query(TeuLauncherDescriptor.Config.CONTENT_URI, projection, "", null, null);
        try {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndexOrThrow(TeuLauncherDescriptor.Config.Cols.WHITE_LIST))) {
                String whiteList = cursor.getString(cursor.getColumnIndexOrThrow(TeuLauncherDescriptor.Config.Cols.WHITE_LIST));
                return new Gson().fromJson(whiteList, new TypeToken<List<String>>() {
                }.getType());
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        // Returns null, not an empty list, when nothing is stored, so callers must check for null.
        return null;
    }

    public static void setLauncherVersion(ContentResolver cr, String launcherVersion) {
        ContentValues cv = new ContentValues();
        cv.put(TeuLauncherDescriptor.Config.Cols.LAUNCHER_VERSION, launcherVersion);

        insertOrUpdateData(cr, cv);
    }

    public static String getLauncherVersion(ContentResolver cr) {
        String[] projection = { TeuLauncherDescriptor.Config.Cols.ID_FULL_QUALIFIED + " AS _id", TeuLauncherDescriptor.Config.Cols.LAUNCHER_VERSION };
        Cursor cursor =  cr.query(TeuLauncherDescriptor.Config.CONTENT_URI, projection, "", null, null);

        try {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndexOrThrow(TeuLauncherDescriptor.Config.Cols.LAUNCHER_VERSION)))
                return cursor.getString(cursor.getColumnIndexOrThrow(TeuLauncherDescriptor.Config.Cols.LAUNCHER_VERSION));
        } finally {
            if (cursor != null) cursor.close();
        }

        return DEFAULT_LAUNCHER_VERSION;
    }

    public static void setAdminModeStartTime(ContentResolver cr, long startTime) {
        ContentValues cv = new ContentValues();
        cv.put(TeuLauncherDescriptor.Config.Cols.ADMIN_MODE_START_TIME, startTime);

        insertOrUpdateData(cr, cv);
    }

    public static long getAdminModeStartTime(ContentResolver cr) {
        String[] projection = { TeuLauncherDescriptor.Config.Cols.ID_FULL_QUALIFIED + " AS _id", TeuLauncherDescriptor.Config.Cols.ADMIN_MODE_START_TIME };

        Cursor cursor =  cr.query(TeuLauncherDescriptor.Config.CONTENT_URI, projection, "", null, null);
        try {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndexOrThrow(TeuLauncherDescriptor.Config.Cols.ADMIN_MODE_START_TIME)))
                return cursor.getLong(cursor.getColumnIndexOrThrow(TeuLauncherDescriptor.Config.Cols.ADMIN_MODE_START_TIME));
        } finally {
            if (cursor != null) cursor.close();
        }

        // -1 marks "never set". For isAdminModeActive, -1 + 600000 is below any current epoch
        // time, so admin mode reads as inactive.
        return -1;
    }

    public static boolean isAdminModeActive(ContentResolver cr) {
        long startTime = getAdminModeStartTime(cr);
        // startTime must be epoch milliseconds. Example: start 1,000,000 gives a limit of
        // 1,600,000, so this is true while the clock is below 1,600,000 and false from then on.
        return ((startTime + (ADMIN_MODE_DURATION_IN_SECONDS * 1000)) > (System.currentTimeMillis()));
    }

    public static int getABAutostart(ContentResolver cr) {
        String[] projection = {TeuLauncherDescriptor.Config.Cols.ID_FULL_QUALIFIED + " AS _id", TeuLauncherDescriptor.Config.Cols.AB_AUTOSTART};

        Cursor cursor =  cr.query(TeuLauncherDescriptor.Config.CONTENT_URI, projection, "", null, null);

        try {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndexOrThrow(TeuLauncherDescriptor.Config.Cols.AB_AUTOSTART))) {
                return cursor.getInt(cursor.getColumnIndexOrThrow(TeuLauncherDescriptor.Config.Cols.AB_AUTOSTART));
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        // 0 is returned when no autostart mode is stored.
        return 0;
    }

    public static void setABAutoStart(ContentResolver cr, int newMode) {
        ContentValues cv = new ContentValues();
        cv.put(TeuLauncherDescriptor.Config.Cols.AB_AUTOSTART, newMode);

        insertOrUpdateData(cr, cv);
    }

    public static void insertOrUpdateData(ContentResolver cr, ContentValues cv) {
        try {
            // The empty where clause with null arguments makes the update apply to every existing
            // row. It returns how many rows changed.
            final int numRows = cr.update(TeuLauncherDescriptor.Config.CONTENT_URI,
                    cv,
                    "",
                    null);

            // Inserts only when nothing was updated, so the first write creates the row and later
            // writes modify it. The inserted row holds only this column, and the others stay NULL,
            // so their getters return defaults.
            if (numRows == 0) {
                cr.insert(TeuLauncherDescriptor.Config.CONTENT_URI, cv);
            }
        } catch(Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
}
