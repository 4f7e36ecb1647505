// Stand-in for com.samsung.android.knox.custom.ProKioskManager of the Samsung Knox SDK (not served): the
// ProKiosk mode with its passcode, strings, settings items, power dialog and hard-key intents, kept in memory.
// Result codes: 0 success, -1 failure (wrong passcode, invalid argument, mode not in the needed state).
package com.samsung.android.knox.custom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProKioskManager {
    private static final int ALL_SETTINGS_ITEMS = 7;

    private boolean proKioskState;
    private String passCode;
    private String homeActivity;
    private final Map<Integer, String> strings = new HashMap<>();
    private final Map<Integer, String> exitUi = new HashMap<>();
    private int settingsEnabledItems = ALL_SETTINGS_ITEMS;
    private final List<PowerItem> powerDialogCustomItems = new ArrayList<>();
    private boolean powerDialogCustomItemsState;
    private int powerDialogOptionMode;
    private int powerDialogItems = 0xff;
    private boolean hardKeyIntentState;

    /**
     * Only sets the state flag and stores the package and passcode; unlike Knox, no app is
     * launched and the device is not locked.
     */
    public synchronized int startProKioskMode(String packageName, String passCode) {
        if (packageName == null || packageName.isEmpty() || passCode == null || passCode.isEmpty()) {
            return -1;
        }
        proKioskState = true;
        homeActivity = packageName;
        this.passCode = passCode;
        return 0;
    }

    public synchronized int stopProKioskMode(String passCode) {
        if (!proKioskState || this.passCode == null || !this.passCode.equals(passCode)) {
            return -1;
        }
        proKioskState = false;
        return 0;
    }

    public synchronized boolean getProKioskState() {
        return proKioskState;
    }

    public synchronized int setPassCode(String oldPassCode, String newPassCode) {
        if (this.passCode == null || !this.passCode.equals(oldPassCode) || newPassCode == null || newPassCode.isEmpty()) {
            return -1;
        }
        this.passCode = newPassCode;
        return 0;
    }

    public synchronized int setHomeActivity(String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return -1;
        }
        homeActivity = packageName;
        return 0;
    }

    public synchronized String getHomeActivity() {
        return homeActivity;
    }

    public synchronized int setProKioskString(int id, String text) {
        strings.put(id, text);
        return 0;
    }

    public synchronized String getProKioskString(int id) {
        return strings.get(id);
    }

    public synchronized String getExitUI(int id) {
        return exitUi.get(id);
    }

    /** Enables (true) or disables (false) the settings items of the bit mask. */
    public synchronized int setSettingsEnabledItems(boolean enable, int items) {
        if ((items & ~ALL_SETTINGS_ITEMS) != 0) {
            return -1;
        }
        settingsEnabledItems = enable ? (settingsEnabledItems | items) : (settingsEnabledItems & ~items);
        return 0;
    }

    public synchronized int setPowerDialogCustomItems(List<PowerItem> items) {
        if (items == null) {
            return -1;
        }
        powerDialogCustomItems.clear();
        powerDialogCustomItems.addAll(items);
        return 0;
    }

    public synchronized List<PowerItem> getPowerDialogCustomItems() {
        return new ArrayList<>(powerDialogCustomItems);
    }

    public synchronized int setPowerDialogCustomItemsState(boolean enable) {
        powerDialogCustomItemsState = enable;
        return 0;
    }

    public synchronized boolean getPowerDialogCustomItemsState() {
        return powerDialogCustomItemsState;
    }

    public synchronized int setPowerDialogOptionMode(int mode) {
        powerDialogOptionMode = mode;
        return 0;
    }

    public synchronized int setPowerDialogItems(int items) {
        powerDialogItems = items;
        return 0;
    }

    /**
     * Only recorded; no hard-key intents are sent.
     */
    public synchronized boolean setHardKeyIntentState(boolean enable) {
        hardKeyIntentState = enable;
        return true;
    }
}
