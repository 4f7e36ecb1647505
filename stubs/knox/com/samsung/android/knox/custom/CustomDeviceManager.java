// Stand-in for com.samsung.android.knox.custom.CustomDeviceManager of the Samsung Knox SDK (Knox
// Customization, not served): the entry to the ProKiosk, settings and system managers. Their state is kept in
// memory, one set per application (a new application starts a fresh device state).
package com.samsung.android.knox.custom;

import android.app.ActivityThread;
import android.content.Context;

public class CustomDeviceManager {
    private static CustomDeviceManager instance;

    private final Context context;
    private final ProKioskManager proKioskManager = new ProKioskManager();
    private final SettingsManager settingsManager;
    private final SystemManager systemManager;

    private CustomDeviceManager(Context context) {
        this.context = context;
        settingsManager = new SettingsManager(context);
        systemManager = new SystemManager(context);
    }

    public static synchronized CustomDeviceManager getInstance() {
        Context app = ActivityThread.currentApplication();
        if (instance == null || instance.context != app) {
            instance = new CustomDeviceManager(app);
        }
        return instance;
    }

    public ProKioskManager getProKioskManager() {
        return proKioskManager;
    }

    public SettingsManager getSettingsManager() {
        return settingsManager;
    }

    public SystemManager getSystemManager() {
        return systemManager;
    }
}
