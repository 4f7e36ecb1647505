// Stand-in for com.samsung.android.knox.custom.SettingsManager of the Samsung Knox SDK (not served): writes
// the device settings it is asked to change into Android's Settings tables.
package com.samsung.android.knox.custom;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public class SettingsManager {
    private final Context context;

    SettingsManager(Context context) {
        this.context = context;
    }

    private ContentResolver resolver() {
        return context.getContentResolver();
    }

    public int setMobileDataState(boolean enable) {
        return Settings.Global.putInt(resolver(), "mobile_data", enable ? 1 : 0) ? 0 : -1;
    }

    public int setMobileDataRoamingState(boolean enable) {
        return Settings.Global.putInt(resolver(), Settings.Global.DATA_ROAMING, enable ? 1 : 0) ? 0 : -1;
    }

    /** Brightness 0..255 in manual mode; anything else is refused. */
    public int setBrightness(int level) {
        if (level < 0 || level > 255) {
            return -1;
        }
        Settings.System.putInt(resolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        return Settings.System.putInt(resolver(), Settings.System.SCREEN_BRIGHTNESS, level) ? 0 : -1;
    }

    /** 1 turns flight mode on, 0 off. */
    public int setFlightModeState(int state) {
        // Writes only the setting, so no radio switches, unlike Knox, which toggles flight mode.
        if (state != 0 && state != 1) {
            return -1;
        }
        return Settings.Global.putInt(resolver(), Settings.Global.AIRPLANE_MODE_ON, state) ? 0 : -1;
    }
}
