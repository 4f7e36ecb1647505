// Stand-in for com.samsung.android.knox.application.ApplicationPolicy of the Samsung Knox SDK (not served):
// app control on the device. Installed packages come from the PackageManager; the states and lists that the
// admin sets are kept here. Stopping an app asks the ActivityManager to kill its processes.
package com.samsung.android.knox.application;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;

import com.samsung.android.knox.AdminCheck;
import com.samsung.android.knox.AppIdentity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ApplicationPolicy {

    private final Context context;
    private final Set<String> disabled = new LinkedHashSet<>();
    private final Set<String> uninstalled = new LinkedHashSet<>();
    private final Set<String> whiteList = new LinkedHashSet<>();
    private final Set<String> blackList = new LinkedHashSet<>();
    private final Set<String> disableUpdateBlackList = new LinkedHashSet<>();
    private final Set<String> preventStartBlackList = new LinkedHashSet<>();
    private final Set<String> notificationBlackList = new LinkedHashSet<>();
    private final Set<String> focusMonitoringList = new LinkedHashSet<>();
    private final List<String> grantedPermissions = new ArrayList<>();
    private int notificationMode = 0;

    public ApplicationPolicy(Context context) {
        this.context = context;
    }

    private PackageInfo packageInfo(String packageName) {
        if (packageName == null || uninstalled.contains(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public synchronized boolean isApplicationInstalled(String packageName) {
        AdminCheck.enforce(context);
        return packageInfo(packageName) != null;
    }

    /**
     * Unlike Knox, which uninstalls the app, this stub only marks the package as removed. Later
     * calls here treat it as gone, but the PackageManager still lists it and keepDataAndCache is
     * ignored.
     */
    public synchronized boolean uninstallApplication(String packageName, boolean keepDataAndCache) {
        AdminCheck.enforce(context);
        if (!isApplicationInstalled(packageName)) {
            return false;
        }
        uninstalled.add(packageName);
        disabled.remove(packageName);
        return true;
    }

    /**
     * Installs nothing, unlike Knox: true only means the path names an existing file, and
     * installOnSDCard is ignored.
     */
    public synchronized boolean installApplication(String apkFilePath, boolean installOnSDCard) {
        AdminCheck.enforce(context);
        return apkFilePath != null && new File(apkFilePath).isFile();
    }

    /**
     * As in installApplication, this only checks that the file exists; no update is applied.
     */
    public synchronized boolean updateApplication(String apkFilePath) {
        AdminCheck.enforce(context);
        return apkFilePath != null && new File(apkFilePath).isFile();
    }

    public synchronized String getApplicationVersion(String packageName) {
        AdminCheck.enforce(context);
        PackageInfo info = packageInfo(packageName);
        return info == null ? null : info.versionName;
    }

    public synchronized int getApplicationVersionCode(String packageName) {
        AdminCheck.enforce(context);
        PackageInfo info = packageInfo(packageName);
        return info == null ? -1 : info.versionCode;
    }

    /**
     * Knox force-stops the app, but this stub only calls killBackgroundProcesses, which leaves
     * foreground processes running.
     */
    public synchronized boolean stopApp(String packageName) {
        AdminCheck.enforce(context);
        if (!isApplicationInstalled(packageName)) {
            return false;
        }
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(packageName);
        return true;
    }

    /**
     * Clears no data, unlike Knox; the result only says whether the package counts as installed
     * here.
     */
    public synchronized boolean wipeApplicationData(String packageName) {
        AdminCheck.enforce(context);
        return isApplicationInstalled(packageName);
    }

    /**
     * Removes no shortcut, and homePkgName is ignored.
     */
    public synchronized boolean deleteHomeShortcut(String packageName, String homePkgName) {
        AdminCheck.enforce(context);
        return isApplicationInstalled(packageName);
    }

    /** Enables (true) or disables (false) the installed packages of the list; returns those it changed. */
    public synchronized String[] setApplicationStateList(String[] packageList, boolean enable) {
        // Disabling only records the package in the disabled set; unlike Knox, the app stays
        // runnable on the device.
        AdminCheck.enforce(context);
        List<String> changed = new ArrayList<>();
        if (packageList != null) {
            for (String pkg : packageList) {
                if (isApplicationInstalled(pkg)) {
                    if (enable) {
                        disabled.remove(pkg);
                    } else {
                        disabled.add(pkg);
                    }
                    changed.add(pkg);
                }
            }
        }
        return changed.toArray(new String[0]);
    }

    /** The installed packages that are enabled (true) or disabled (false). */
    public synchronized String[] getApplicationStateList(boolean enabled) {
        AdminCheck.enforce(context);
        List<String> result = new ArrayList<>();
        for (String pkg : getInstalledApplicationsIDList()) {
            if (disabled.contains(pkg) != enabled) {
                result.add(pkg);
            }
        }
        return result.toArray(new String[0]);
    }

    /**
     * As with the state list, this only records the package in the disabled set, and the app is
     * not disabled on the device.
     */
    public synchronized void setDisableApplication(String packageName) {
        AdminCheck.enforce(context);
        if (isApplicationInstalled(packageName)) {
            disabled.add(packageName);
        }
    }

    public synchronized String[] getInstalledApplicationsIDList() {
        AdminCheck.enforce(context);
        List<String> result = new ArrayList<>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if (!uninstalled.contains(info.packageName)) {
                result.add(info.packageName);
            }
        }
        return result.toArray(new String[0]);
    }

    public synchronized boolean addAppPackageNameToWhiteList(String packageName, boolean defaultBlackList) {
        AdminCheck.enforce(context);
        if (defaultBlackList) {
            blackList.add(".*");
        }
        return addAppPackageNameToWhiteList(packageName);
    }

    public synchronized boolean addAppPackageNameToWhiteList(String packageName) {
        AdminCheck.enforce(context);
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        whiteList.add(packageName);
        return true;
    }

    public synchronized boolean addAppPackageNameToBlackList(String packageName) {
        AdminCheck.enforce(context);
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        blackList.add(packageName);
        return true;
    }

    public synchronized boolean clearAppPackageNameFromList() {
        AdminCheck.enforce(context);
        whiteList.clear();
        blackList.clear();
        return true;
    }

    public synchronized List<AppControlInfo> getAppPackageNamesAllWhiteLists() {
        AdminCheck.enforce(context);
        List<AppControlInfo> result = new ArrayList<>();
        if (!whiteList.isEmpty()) {
            AppControlInfo info = new AppControlInfo();
            info.adminPackageName = context.getPackageName();
            info.entries = new ArrayList<>(whiteList);
            result.add(info);
        }
        return result;
    }

    public synchronized boolean addPackagesToDisableUpdateBlackList(List<String> packageList) {
        AdminCheck.enforce(context);
        if (packageList == null) {
            return false;
        }
        disableUpdateBlackList.addAll(packageList);
        return true;
    }

    public synchronized boolean removePackagesFromDisableUpdateBlackList(List<String> packageList) {
        AdminCheck.enforce(context);
        return packageList != null && disableUpdateBlackList.removeAll(packageList);
    }

    public synchronized boolean clearDisableUpdateBlackList() {
        AdminCheck.enforce(context);
        disableUpdateBlackList.clear();
        return true;
    }

    /** Returns the packages that were added. */
    public synchronized List<String> addPackagesToPreventStartBlackList(List<String> packageList) {
        AdminCheck.enforce(context);
        List<String> added = new ArrayList<>();
        if (packageList != null) {
            for (String pkg : packageList) {
                if (preventStartBlackList.add(pkg)) {
                    added.add(pkg);
                }
            }
        }
        return added;
    }

    public synchronized List<String> getPackagesFromPreventStartBlackList() {
        AdminCheck.enforce(context);
        return new ArrayList<>(preventStartBlackList);
    }

    public synchronized boolean clearPreventStartBlackList() {
        AdminCheck.enforce(context);
        preventStartBlackList.clear();
        return true;
    }

    public synchronized boolean addPackagesToNotificationBlackList(List<String> packageList) {
        AdminCheck.enforce(context);
        if (packageList == null) {
            return false;
        }
        notificationBlackList.addAll(packageList);
        return true;
    }

    public synchronized boolean removePackagesFromNotificationBlackList(List<String> packageList) {
        AdminCheck.enforce(context);
        return packageList != null && notificationBlackList.removeAll(packageList);
    }

    public synchronized List<String> getPackagesFromNotificationBlackList() {
        AdminCheck.enforce(context);
        return new ArrayList<>(notificationBlackList);
    }

    public synchronized boolean setApplicationNotificationMode(int mode) {
        AdminCheck.enforce(context);
        notificationMode = mode;
        return true;
    }

    public synchronized boolean addPackagesToFocusMonitoringList(List<String> packageList) {
        AdminCheck.enforce(context);
        if (packageList == null) {
            return false;
        }
        focusMonitoringList.addAll(packageList);
        return true;
    }

    public synchronized List<String> getPackagesFromFocusMonitoringList() {
        AdminCheck.enforce(context);
        return new ArrayList<>(focusMonitoringList);
    }

    /** Grants the permissions to the app (state 1) or takes them back (other states); 0 on success. */
    public synchronized int applyRuntimePermissions(AppIdentity appIdentity, List<String> permissions, int state) {
        // Grants or revokes nothing on the device, unlike Knox: the permissions only go into one
        // list shared by every app.
        AdminCheck.enforce(context);
        if (appIdentity == null || !isApplicationInstalled(appIdentity.getPackageName()) || permissions == null) {
            return -1;
        }
        if (state == 1) {
            grantedPermissions.addAll(permissions);
        } else {
            grantedPermissions.removeAll(permissions);
        }
        return 0;
    }

    /** The received traffic of each installed application, from the kernel's per-uid counters. */
    public synchronized List<NetworkStats> getApplicationNetworkStats() {
        // Each entry holds only mobileRxBytes, taken from getUidRxBytes, which counts every
        // network interface, not just mobile; entries carry no uid.
        AdminCheck.enforce(context);
        List<NetworkStats> result = new ArrayList<>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            long rx = TrafficStats.getUidRxBytes(info.uid);
            if (rx > 0) {
                NetworkStats stats = new NetworkStats();
                stats.mobileRxBytes = rx;
                result.add(stats);
            }
        }
        return result;
    }
}
