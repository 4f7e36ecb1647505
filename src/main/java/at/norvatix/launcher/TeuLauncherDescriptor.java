package at.norvatix.launcher;

import android.content.UriMatcher;
import android.net.Uri;

public class TeuLauncherDescriptor {

    public static Uri getBaseUri() {
        final StringBuilder uri = new StringBuilder();
        uri.append("content://");
        uri.append(getAuthority());

        return Uri.parse(uri.toString());
    }

    /**
     * Built during static initialization. It relies only on getAuthority, a static method, so
     * field order does not affect it.
     */
    public static final UriMatcher URI_MATCHER = buildUriMatcher();
    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher =
                new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = getAuthority();

        // Maps the config paths to their tokens; any other URI yields NO_MATCH.
        matcher.addURI(authority, Config.PATH, Config.PATH_TOKEN);
        matcher.addURI(authority, Config.PATH_FOR_ID, Config.PATH_FOR_ID_TOKEN);

        return matcher;
    }

    public static String getAuthority() {
        return "com.taxieu.db";
    }

    public static class Config {
        public static final String NAME = "config";
        public static final String PATH = "configs";
        /**
         * In UriMatcher "#" matches one numeric segment: configs/5 yields PATH_FOR_ID_TOKEN, while
         * configs/abc yields NO_MATCH.
         */
        public static final String PATH_FOR_ID = PATH + "/#";
        public static final int PATH_TOKEN = 100;
        public static final int PATH_FOR_ID_TOKEN = 110;

        public static final Uri CONTENT_URI = TeuLauncherDescriptor.getBaseUri().buildUpon().appendPath(PATH).build();
        public static final Uri getContentUriForId(long id) {
            return TeuLauncherDescriptor.getBaseUri()
                    .buildUpon()
                    .appendPath(PATH)
                    .appendPath(String.valueOf(id))
                    .build();
        }

        /**
         * The directory type is for the collection URI and the item type is for one id. For
         * example, the directory type is vnd.android.cursor.dir/vnd.com.taxieu.db.config.
         */
        public static final String CONTENT_TYPE_DIR =
                "vnd.android.cursor.dir/vnd." + TeuLauncherDescriptor.getAuthority() + "." + Config.NAME;

        public static final String CONTENT_TYPE_ITEM =
                "vnd.android.cursor.item/vnd." + TeuLauncherDescriptor.getAuthority() + "." + Config.NAME;

        public static class Cols {
            public static final String ID = "_id";
            /**
             * Evaluates to "config._id". The getters alias it back to "_id" in their projections.
             */
            public static final String ID_FULL_QUALIFIED = NAME + "." +ID;
            public static final String PIN = "pin";
            public static final String PIN_VERSION = "pin_version";
            public static final String WHITE_LIST = "white_list";
            public static final String LAUNCHER_VERSION = "launcher_version";
            public static final String ADMIN_MODE_START_TIME = "admin_mode_start_time";
            public static final String APP_TITLE = "app_title";
            public static final String AB_AUTOSTART = "ab_autostart";
        }

        /**
         * IF NOT EXISTS leaves an existing table untouched. In SQLite, _id INTEGER PRIMARY KEY
         * becomes the rowid alias.
         */
        public static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS " + NAME + " (" +
            Cols.ID + " INTEGER PRIMARY KEY," +
            Cols.PIN + " TEXT," +
            Cols.PIN_VERSION + " TEXT," +
            Cols.WHITE_LIST + " TEXT," +
            Cols.LAUNCHER_VERSION + " TEXT," +
            Cols.ADMIN_MODE_START_TIME + " INTEGER, " +
            Cols.APP_TITLE + " VARCHAR, " +
            Cols.AB_AUTOSTART + " INTEGER " +
        ")";

        public static final String SQL_DROP = "DROP TABLE IF EXISTS " + NAME;

        /**
         * Adds only app_title. Rows that already exist get NULL there, which getAppTitle turns
         * into the default title.
         */
        public static final String SQL_UPDATE_TO_VERSION_2 = "ALTER TABLE " + NAME + " ADD COLUMN " + Cols.APP_TITLE + " VARCHAR";
    }
}
