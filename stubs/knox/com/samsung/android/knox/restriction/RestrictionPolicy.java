// Stand-in for com.samsung.android.knox.restriction.RestrictionPolicy of the Samsung Knox SDK (not served):
// keeps the device restrictions that the admin sets. Everything is allowed until restricted.
package com.samsung.android.knox.restriction;

import android.content.Context;

import com.samsung.android.knox.AdminCheck;

/**
 * Each setter runs AdminCheck.enforce, then only stores its flag and returns true; in this stub
 * nothing reaches the device, unlike Knox, which applies the restriction to the device itself and
 * can report failure with false.
 */
public class RestrictionPolicy {
    private final Context context;

    public RestrictionPolicy(Context context) {
        this.context = context;
    }

    private boolean statusBarExpansion = true;
    private boolean powerOff = true;
    private boolean otaUpgrade = true;
    private boolean usbDebugging = true;
    private boolean homeKey = true;
    private boolean wifiTethering = true;
    private boolean usbTethering = true;
    private boolean shareList = true;
    private boolean settingsChanges = true;

    public synchronized boolean allowStatusBarExpansion(boolean allow) {
        AdminCheck.enforce(context);
        statusBarExpansion = allow;
        return true;
    }

    public synchronized boolean allowPowerOff(boolean allow) {
        AdminCheck.enforce(context);
        powerOff = allow;
        return true;
    }

    public synchronized boolean allowOTAUpgrade(boolean allow) {
        AdminCheck.enforce(context);
        otaUpgrade = allow;
        return true;
    }

    public synchronized boolean setUsbDebuggingEnabled(boolean enable) {
        AdminCheck.enforce(context);
        usbDebugging = enable;
        return true;
    }

    public synchronized boolean setHomeKeyState(boolean enable) {
        AdminCheck.enforce(context);
        homeKey = enable;
        return true;
    }

    public synchronized boolean setWifiTethering(boolean enable) {
        AdminCheck.enforce(context);
        wifiTethering = enable;
        return true;
    }

    public synchronized boolean setUsbTethering(boolean enable) {
        AdminCheck.enforce(context);
        usbTethering = enable;
        return true;
    }

    public synchronized boolean isShareListAllowed() {
        AdminCheck.enforce(context);
        return shareList;
    }

    public synchronized boolean allowShareList(boolean allow) {
        AdminCheck.enforce(context);
        shareList = allow;
        return true;
    }

    public synchronized boolean allowSettingsChanges(boolean allow) {
        AdminCheck.enforce(context);
        settingsChanges = allow;
        return true;
    }

    public synchronized boolean isSettingsChangesAllowed(boolean showMsg) {
        AdminCheck.enforce(context);
        return settingsChanges;
    }
}
