package at.nortatix.knoxcustomization;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent store of the locked mode: the kiosk passcode with its id, and the serial of the last SIM
 * card that had a mobile data connection.
 */
public class ParamStore {

    private static final String PREFS_NAME = "KnoxCustomization";
    private static final String KEY_PASSCODE = "passCode";
    private static final String KEY_PASSCODE_ID = "passCodeId";
    private static final String KEY_LAST_CON_SIM_SERIAL = "lastConSimSerial";

    private final SharedPreferences prefs;

    public ParamStore(Context context) {
        // The application context keeps the store from holding on to the activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setPassCode(String passCode, String passCodeId) {
        // Both keys go in one edit, so the passcode and its id change together; apply writes in
        // the background.
        prefs.edit().putString(KEY_PASSCODE, passCode).putString(KEY_PASSCODE_ID, passCodeId).apply();
    }

    public String getPassCodeId() {
        // "" when no passcode was ever set.
        return prefs.getString(KEY_PASSCODE_ID, "");
    }

    public String getLastConSimSerial() {
        return prefs.getString(KEY_LAST_CON_SIM_SERIAL, "");
    }

    public void setLastConSimSerial(String serial) {
        prefs.edit().putString(KEY_LAST_CON_SIM_SERIAL, serial).apply();
    }
}
