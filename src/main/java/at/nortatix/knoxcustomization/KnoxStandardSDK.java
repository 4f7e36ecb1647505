/*
 * Wraps Knox SDK policy calls, from EnterpriseDeviceManager policies and CustomDeviceManager
 * managers, in static methods; most of them catch and log failures and return a boolean, int,
 * string or default value instead of throwing. Most methods read the shared static cordova
 * reference to get a Context, Activity or PackageManager, so init or the constructor must run
 * before them. App control works in layers: disableAllUnallowedApplications sorts installed
 * packages against fixAllApps and fixFbdApps, then enables or disables them, blocks SEARCHPATTERN
 * packages from starting and notifying, and rebuilds the package whitelist;
 * reenableAllDisabledApps undoes those layers. Long operations run on new threads, while the
 * delayed reboot and the domain rollback run later as java.util.Timer tasks.
 * setLockedModeRestrictions combines the firewall, settings, SIM and tethering helpers, using a
 * ParamStore that holds the last stored SIM serial.
 */
package at.nortatix.knoxcustomization;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.knox.AppIdentity;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.application.AppControlInfo;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.application.NetworkStats;
import com.samsung.android.knox.browser.BrowserPolicy;
import com.samsung.android.knox.custom.CustomDeviceManager;
import com.samsung.android.knox.custom.ProKioskManager;
import com.samsung.android.knox.custom.SettingsManager;
import com.samsung.android.knox.custom.SystemManager;
import com.samsung.android.knox.deviceinfo.DeviceInventory;
import com.samsung.android.knox.deviceinfo.SimChangeInfo;
import com.samsung.android.knox.devicesecurity.PasswordPolicy;
import com.samsung.android.knox.net.apn.ApnSettings;
import com.samsung.android.knox.net.apn.ApnSettingsPolicy;
import com.samsung.android.knox.net.firewall.DomainFilterRule;
import com.samsung.android.knox.net.firewall.Firewall;
import com.samsung.android.knox.net.firewall.FirewallResponse;
import com.samsung.android.knox.restriction.PhoneRestrictionPolicy;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CordovaInterface;

/**
 * All members are static, so instances matter only for setting the shared cordova field.
 * Constructing an instance and calling init have the same effect on that field, except that the
 * constructor also resets both storage paths.
 */
public class KnoxStandardSDK {
    /**
     * Matched as a substring anywhere in a package name, not as a prefix or an exact name.
     * Disabled packages containing it are re-enabled first. Launchable ones that are on neither
     * fixed list are then hidden through the prevent-start and notification blacklists instead of
     * being disabled.
     */
    private static final String SEARCHPATTERN = "google";
    private static final String TAG = "KnoxCustomization";

    /**
     * Shared by nearly every method and null until init or the constructor sets it. Calls made
     * before that fail inside their own try blocks, or throw to the caller where the policy lookup
     * sits outside a try.
     */
    private static CordovaInterface cordova;
    /**
     * Assigned only by the constructor in this class. testfunction2 and updateDriverApp prepend it
     * to an APK file name, and updateApplication() does the same with intStoragePath.
     */
    private static String extStoragePath;
    private static String intStoragePath;
    /**
     * Added to the allowed domains only for a while by enableGoogleDomainForMaps, until
     * DisableDomainTimerTask reapplies the base allow list without it.
     */
    private static final String GOOGLE_DOMAIN = "www.google.com";
    public static final String MYPOS_PACKAGE_NAME = "com.mypos.top";
    public static final String WAZE_NAVI_PACKAGE = "com.waze";
    public static final String GOOGLE_MAPS_PACKAGE = "com.google.android.apps.maps";
    /**
     * SETTINGS_PACKAGE_NAME, CAMERA_PACKAGE_NAME, MYPOS_PACKAGE_NAME and the SOFTPOS_* names are
     * each referenced both in fixAllApps and in initFocusMonitoringList, so adding a new variant
     * means updating both places.
     */
    public static final String SETTINGS_PACKAGE_NAME = "com.android.settings";
    public static final String SOFTPOS_INT_DEBUG_PACKAGE_NAME = "com.fdi.softpos.int.debug";
    public static final String SOFTPOS_INT_PACKAGE_NAME = "com.fdi.softpos.int";
    public static final String SOFTPOS_REL_PACKAGE_NAME = "com.fdi.softpos";
    public static final String SOFTPOS_UAT_DEBUG_PACKAGE_NAME = "com.fdi.softpos.uat.debug";
    public static final String SOFTPOS_UAT_PACKAGE_NAME = "com.fdi.softpos.uat";
    public static final String SOFTPOS_UAT2_DEBUG_PACKAGE_NAME = "com.fdi.softpos.uat2.debug";
    public static final String SOFTPOS_UAT2_PACKAGE_NAME = "com.fdi.softpos.uat2";
    public static final String SOFTPOS_PIN_PACKAGE_NAME = "com.fdi.softpos.pin";
    /**
     * reenableAllDisabledApps leaves this package out of what it re-enables, so once disabled, for
     * example by disableForbiddenApps, it stays disabled through that reset.
     */
    public static final String PKG_NAME_CHROME = "com.android.chrome";

    /**
     * setApn looks up this exact name with getApnId. The first APN carrying it is updated; if
     * there is none, a new APN with this name is created.
     */
    private static final String STR_FMS_APN = "fms-apn";
    public static final String CAMERA_PACKAGE_NAME = "com.sec.android.app.camera";

    /**
     * Baseline allow list. disableAllUnallowedApplications copies it, appends the caller's
     * packages, enables those it finds installed and launchable, and hands the whole list to
     * setPlayStoreWhiteList, so names that are not installed still reach the whitelist. A name
     * that is also in fixFbdApps ends up disabled, because the deny list is tested first.
     */
    private static String[] fixAllApps = new String[]{
            "at.torvivan.fahrerapp",
            SETTINGS_PACKAGE_NAME,
            "com.android.vending",
            GOOGLE_MAPS_PACKAGE,
            "com.sec.android.automotive.drivelink",
            "com.samsung.svoice.sync",
            "com.samsung.voiceserviceplatform",
            "com.google.android.gms",
            "com.google.android.music",
            "com.samsung.android.messaging",
            CAMERA_PACKAGE_NAME,
            "com.sec.android.gallery3d",
            "com.google.android.googlequicksearchbox",
            "com.google.android.webview",
            "com.teamviewer.quicksupport.market",
            "com.teamviewer.quicksupport.addon.samsung",
            "at.torvivan.splitscreenlauncher",
            SOFTPOS_UAT_PACKAGE_NAME,
            SOFTPOS_UAT_DEBUG_PACKAGE_NAME,
            SOFTPOS_UAT2_PACKAGE_NAME,
            SOFTPOS_UAT2_DEBUG_PACKAGE_NAME,
            SOFTPOS_INT_PACKAGE_NAME,
            SOFTPOS_INT_DEBUG_PACKAGE_NAME,
            SOFTPOS_REL_PACKAGE_NAME,
            SOFTPOS_PIN_PACKAGE_NAME, MYPOS_PACKAGE_NAME,
            "com.samsung.android.incallui",
            "com.hmdm.launcher",
            "com.hmdm.emuilauncherrestarter",
            "com.hmdm.pager",
            "com.hmdm.phoneproxy",
            "com.hmdm.control",
            "com.aurora.store",
            "cm.aptoide.pt"};

    /**
     * Baseline deny list. Its packages are disabled whether or not they have a launch intent, and
     * the first pass of disableAllUnallowedApplications does not re-enable them even if they
     * contain SEARCHPATTERN.
     */
    private static final String[] fixFbdApps = new String[]{
            "com.google.android.marvin.talkback",
            "com.sec.app.samsungprintservice",
            "com.sec.spp.push",
            "com.google.android.inputmethod.latin",
            "com.samsung.android.app.spenhub",
            "com.samsung.android.service.aircommand"
    };

    /**
     * Added as one list to the disable-update blacklist by disableGoogleSystemAppUpdate.
     * enableGoogleSystemAppUpdate() clears that whole blacklist instead of removing just these
     * names.
     */
    private static final String[] googleSystemApps = new String[]{
            "com.google.android.gms",
            "com.android.vending",
            "com.google.android.apps.maps"
    };

    /**
     * Arrays.asList returns a fixed-size list, so any code that needs to grow it must copy it
     * first. setDomainFilterRules(boolean) reads indexes 0 to 3 directly, so this list needs at
     * least four entries for that method to get past rule building; with fewer, the
     * IndexOutOfBoundsException is caught and logged.
     */
    private static final List<String> denyDomainList = Arrays.asList(
            "www.google*",
            "google*",
            "support.google*",
            "maps.google*");

    /**
     * Base allow list for the GOOGLE_MAPS_PACKAGE domain rule. enableGoogleDomainForMaps copies it
     * into an ArrayList before adding GOOGLE_DOMAIN, because calling add on this fixed-size list
     * would throw UnsupportedOperationException.
     */
    private static final List<String> allowDomainList = Arrays.asList(
            "www.dummy.eu"
    );

    /**
     * Writes the static cordova field, so creating a second instance points every static method at
     * the new interface. It also resets both storage paths.
     */
    public KnoxStandardSDK(CordovaInterface cordova) {
        KnoxStandardSDK.cordova = cordova;
        extStoragePath = "";
        intStoragePath = "";
    }

    /**
     * Only replaces the shared cordova reference and returns true unconditionally. Unlike the
     * constructor, it leaves extStoragePath and intStoragePath untouched.
     */
    public static boolean init(CordovaInterface inferface){
        cordova = inferface;
        return true;
    }

    /**
     * Builds an APK path under extStoragePath and delegates to updateApplication(String); the
     * boolean result is discarded.
     */
    private static void testfunction2() {
        String path = extStoragePath + "/" + "updateService.apk";
        updateApplication(path);
    }

    /**
     * Catches Exception and Error alike, so a Knox class or method missing at runtime also yields
     * false. Callers therefore cannot tell that case apart from a package that is not installed.
     */
    public static boolean isApplicationInstalled(String packageName) {
        boolean isInstalled = false;
        try {
            ApplicationPolicy appPolicy = EnterpriseDeviceManager.getInstance(cordova.getContext()).getApplicationPolicy();
            Log.d(TAG, "isApplicationInstalled: " + packageName);
            isInstalled = appPolicy.isApplicationInstalled(packageName);
            Log.d(TAG, "isApplicationInstalled() rtn = " + isInstalled);
        } catch (Exception ex) {
            Log.e(TAG, "isApplicationInstalled: " + ex);
        } catch (Error err){
            Log.e(TAG, "isApplicationInstalled: " + err);
        }
        return isInstalled;
    }

    /**
     * The local named isInstalled actually holds whether the uninstall call reported success. It
     * stays false on failure or on any caught Exception or Error.
     */
    private static boolean uninstallApplication(String pkgName){
        boolean isInstalled = false;
        try {
            ApplicationPolicy appPolicy = EnterpriseDeviceManager.getInstance(cordova.getContext()).getApplicationPolicy();
            Log.d(TAG, "uninstallApplication: " + pkgName + " ....");
            isInstalled = appPolicy.uninstallApplication(pkgName,false);
            if (true == isInstalled){
                Log.d(TAG, "Uninstallation of an application package has been successful!");
            } else {
                Log.w(TAG, "Uninstallation of an application package has failed.");
            }
        } catch (Exception ex) {
            Log.e(TAG, "uninstallApplication: " + ex);
        } catch (Error err){
            Log.e(TAG, "uninstallApplication: " + err);
        }
        return isInstalled;
    }

    /**
     * Only SecurityException is caught, and the policy lookup happens before the try, so other
     * failures, such as a null cordova, reach the caller. After a SecurityException the initial
     * value of rtnString is returned.
     */
    public static String getApplicationVersion(String pkgName) {
        ApplicationPolicy appPolicy = EnterpriseDeviceManager.getInstance(cordova.getContext()).getApplicationPolicy();
        String rtnString = "";

        try {
            rtnString = appPolicy.getApplicationVersion(pkgName);
            Log.d(TAG, "getApplicationVersion() rtn = " + rtnString);
        }
        catch (SecurityException ex){
            Log.e(TAG, "SecurityException: "+ex);
        }
        return  rtnString;
    }

    /**
     * Returns 0 when Knox throws SecurityException; it has the same catch scope as
     * getApplicationVersion, so other exceptions propagate.
     */
    public static int getApplicationVersionCode(String pkgName) {
        ApplicationPolicy appPolicy = EnterpriseDeviceManager.getInstance(cordova.getContext()).getApplicationPolicy();
        int rtnValue = 0;

        try {
            rtnValue = appPolicy.getApplicationVersionCode(pkgName);
            Log.d(TAG, "getApplicationVersionCode() rtn = " + rtnValue);
        }
        catch (SecurityException ex){
            Log.e(TAG, "SecurityException: "+ex);
        }
        return  rtnValue;
    }


    /**
     * Returns Knox's update result for filePath. Only SecurityException is caught, and because the
     * policy is fetched outside the try, a lookup failure propagates to the caller.
     */
    public static boolean updateApplication(String filePath) {
        ApplicationPolicy appPolicy = EnterpriseDeviceManager.getInstance(cordova.getContext()).getApplicationPolicy();
        boolean rtnBool = false;

        try {
            rtnBool = appPolicy.updateApplication(filePath);
            Log.d(TAG, "updateApplication() rtn = " + rtnBool);
        }
        catch (SecurityException ex){
            Log.e(TAG, "SecurityException: "+ex);
        }
        return  rtnBool;
    }

    /**
     * Makes the same Knox stopApp call as stopApp(String). Here the policy is fetched before the
     * try, so a failure there propagates; stopApp(String) catches that case and also catches
     * Error.
     */
    public static boolean stopApplication(String packageName) {
        ApplicationPolicy appPolicy = EnterpriseDeviceManager.getInstance(cordova.getContext()).getApplicationPolicy();
        boolean rtnValue = false;

        try {
            rtnValue = appPolicy.stopApp(packageName);
        }
        catch (Exception ex){
            Log.e(TAG, "SecurityException: "+ex);
        }
        return  rtnValue;
    }

    /**
     * Uses the Knox Standard APKs administrator privileges to update the Driver App.
     */
    private static void updateDriverApp() {
        // The existence check only makes an existing APK readable and logs its size.
        // updateApplication is called even when the file is missing, and the outcome is then
        // whatever Knox reports for that path.
        String filePath = extStoragePath + "/" + "fahrerapp.apk";
        ApplicationPolicy appPolicy = EnterpriseDeviceManager.getInstance(cordova.getContext()).getApplicationPolicy();

        try {
            File file = new File(filePath);
            if (file.exists()) {
                file.setReadable(true);
                Log.d(TAG, "Filesize = " + file.length());

            }
            if (true == appPolicy.updateApplication(filePath)) {
                Log.d(TAG, "Updating an application package has been successful!");
            } else {
                Log.w(TAG, "Updating an application package has failed.");
            }
        } catch (SecurityException exception) {
            Log.w(TAG, "SecurityException: " + exception);
        }
    }

    /**
     * Adds this app's own package to the application whitelist.
     */
    private static void addOwnAppToWhiteList() {
        // Uses the running Activity's package name, so cordova.getActivity() must be non-null; the
        // Knox result is only logged.
        ApplicationPolicy appPolicy = EnterpriseDeviceManager.getInstance(cordova.getContext()).getApplicationPolicy();
        try {
            boolean isAppAdded = appPolicy.addAppPackageNameToWhiteList(cordova.getActivity().getPackageName(), true);
            Log.d(TAG, "addOwnAppToWhiteList rtn = " + isAppAdded);
        } catch (SecurityException exception) {
            Log.e(TAG, "SecurityException: " + exception);
        }
    }


    /**
     * Passes the pattern "*" to setDisableApplication and returns nothing; no shortcut data is
     * read here.
     */
    private static void getHomeShortcuts() {
        ApplicationPolicy appPolicy = EnterpriseDeviceManager.getInstance(cordova.getContext()).getApplicationPolicy();
        try {
            appPolicy.setDisableApplication("*");
        } catch (SecurityException exception) {
            Log.e("getHomeShortcuts", "SecurityException: " + exception);
        }
    }

    private static void deleteHomeShortcut() {
        ApplicationPolicy appPolicy = EnterpriseDeviceManager.getInstance(cordova.getContext()).getApplicationPolicy();
        try {
            // Targets only the fixed package com.android.browser; success or failure is logged and
            // not returned.
            boolean res = appPolicy.deleteHomeShortcut("com.android.browser", null);
            if (res) {
                Log.d(TAG, "deleteHomeShortcut has succeeded!");
            } else {
                Log.d(TAG, "deleteHomeShortcut has failed.");
            }
        } catch (SecurityException exception) {
            Log.w(TAG, "SecurityException: " + exception);
        }
    }

    /**
     * Uses the Knox Standard APKs administrator privileges to update the TestApplication.
     */
    private static void updateApplication() {
        // Define the path to the application APK file
        String filePath = intStoragePath + "/app.apk";
        // Same flow as updateDriverApp, but it reads app.apk from intStoragePath.
        ApplicationPolicy appPolicy = EnterpriseDeviceManager.getInstance(cordova.getContext()).getApplicationPolicy();

        try {
            File file = new File(filePath);
            if (file.exists()) {
                file.setReadable(true);
                Log.d(TAG, "Filesize = " + file.length());

            }
            if (true == appPolicy.updateApplication(filePath)) {
                Log.d(TAG, "Updating an application package has been successful!");
            } else {
                Log.w(TAG, "Updating an application package has failed.");
            }
        } catch (SecurityException exception) {
            Log.w(TAG, "SecurityException: " + exception);
        }
    }

    /**
     * Uses the Knox Standard APKs administrator privileges to install TestApplication.
     */
    private static void installApplication() {
        // Define the path to the application APK file
        String filePath = cordova.getActivity().getApplicationContext().getFilesDir() + "/app.apk";
        // Unlike the update helpers, this installs only when the APK exists in the Activity's
        // files directory; a missing file is skipped without any log line.
        ApplicationPolicy appPolicy = EnterpriseDeviceManager.getInstance(cordova.getContext()).getApplicationPolicy();

        try {
            File file = new File(filePath);
            if (file.exists()) {
                if (true == appPolicy.installApplication(filePath, true)) {
                    Log.d(TAG, "Installing an application package has been successful!");
                } else {
                    Log.w(TAG, "Installing an application package has failed.");
                }
            }
        } catch (SecurityException exception) {
            Log.w(TAG, "SecurityException: " + exception);
        }
    }

    /**
     * Enables/disables the status bar expansion.
     */
    private static void allowStatusBarExpansion(boolean mode) {
        RestrictionPolicy restrictionPolicy = EnterpriseDeviceManager.getInstance(cordova.getContext()).getRestrictionPolicy();

        try {
            // The value Knox returns is only logged. A SecurityException, which Knox throws when
            // the app lacks the needed admin rights, is logged as a warning.
            boolean isEnabled = restrictionPolicy.allowStatusBarExpansion(mode);
            Log.d(TAG, "allowStatusBarExpansion rtn = " + isEnabled);
        } catch (SecurityException exception) {
            Log.w(TAG, "allowStatusBarExpansion failed: " + exception);
        }
    }


    /**
     * Allows or forbids powering off the device.
     */
    private static void allowPowerOff(boolean enabled) {
        RestrictionPolicy restrictionPolicy = EnterpriseDeviceManager.getInstance(cordova.getContext()).getRestrictionPolicy();
        try {
            // On SecurityException only a fixed message is logged, without the exception text.
            boolean res = restrictionPolicy.allowPowerOff(enabled);
            Log.d(TAG, "allowPowerOff() res = " + res);
        } catch (SecurityException ex) {
            Log.w(TAG, "SecurityException");
        }
    }

    /**
     * NoSuchMethodError is caught separately, so a Knox runtime that lacks allowOTAUpgrade logs an
     * error instead of crashing the caller. The boolean result of allowOTAUpgrade is discarded.
     */
    private static void allowOTAUpdate(boolean enable){
        try {
            EnterpriseDeviceManager mEdm  = EnterpriseDeviceManager.getInstance(cordova.getContext());
            RestrictionPolicy mRestrictionPolicy = mEdm.getRestrictionPolicy();
            mRestrictionPolicy.allowOTAUpgrade(enable);
        } catch (Exception e) {
            Log.w(TAG, "allowOTAUpdate() Exception: " + e);
        }
        catch (NoSuchMethodError e) {
            Log.e(TAG, "allowOTAUpdate() Error:" + e);
        }

    }

    /**
     * Every link in the chain is null-checked, so a missing Cordova activity, manager or policy
     * turns this into a silent no-op. It also runs on the Timer thread through RebootTimerTask.
     */
    public static void rebootDevice () {
        Log.d(TAG, "rebootDevice... ");
        try
        {
            if (cordova != null && cordova.getActivity() != null)
            {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(cordova.getContext());
                if (edm != null)
                {
                    PasswordPolicy passwordPolicy = edm.getPasswordPolicy();
                    if (passwordPolicy != null)
                    {
                        // The string is passed to reboot as its argument; any reboot happens
                        // inside Knox, and this method has nothing further to do.
                        passwordPolicy.reboot("KnoxUpdateService");
                    }
                }
            }
        }
        catch (SecurityException exception){
        Log.w(TAG, "SecurityException: "+exception);
    }
        catch (Exception other){
            Log.e(TAG, "Exception: "+other);
        }
    }

    /**
     * Uses CustomDeviceManager.getInstance() without a Context, so it does not depend on cordova.
     * The int goes to SystemManager unchanged, and SystemManager defines what it means.
     */
    public static void setForceAutoStartUpState (int state) {
        try {
            CustomDeviceManager customDeviceManager = CustomDeviceManager.getInstance();
            SystemManager systemManager = customDeviceManager.getSystemManager();
            systemManager.setForceAutoStartUpState(state);
        } catch (SecurityException exception) {
            Log.w(TAG, "setForceAutoStartUpState:" + exception);
        } catch (Exception ex){
            Log.e(TAG, "setForceAutoStartUpState: "+ex);
        }
        catch (Error err){
            Log.e(TAG, "setForceAutoStartUpState: "+err);
        }
    }



    /**
     * Runs on the background thread of the Timer created in rebootDevice(Context, int), so the
     * reboot path it calls must not touch the UI.
     */
    static class RebootTimerTask extends TimerTask {
        public void run() {
            rebootDevice();
        }
    }

    /**
     * Registers an auto-call number and then sets the auto-pickup state. The two steps are
     * independent and their results are only logged, so a failed add does not stop the pickup
     * change.
     */
    public static void addAutoCallNumber(String phoneNumber)
    {
        try
        {
            CustomDeviceManager customDeviceManager = CustomDeviceManager.getInstance();
            SystemManager systemManager = customDeviceManager.getSystemManager();
            boolean isAutoCallNumberAdded =
                    systemManager.addAutoCallNumber("+430000000000",
                            0,
                            0);
            Log.d(TAG, "addAutoCallNumber() rtn = " + isAutoCallNumberAdded);
            boolean isAutoCallAcceptStateSet = systemManager.setAutoCallPickupState(1);
            Log.d(TAG, "setAutoCallPickupState() rtn = " + isAutoCallAcceptStateSet);
        }
        catch (Exception ex){
            Log.w(TAG, "addAutoCallNumber() "+ex);
        }
        catch (NoSuchMethodError error){
            Log.e(TAG, "addAutoCallNumber() ");
        }
    }

    /**
     * The start-up state is set before powerOff, because nothing after powerOff can be relied on
     * to run. setForceAutoStartUpState catches its own failures, so the power-off is still
     * attempted if that step fails.
     */
    public static boolean powerOffDevice(int autoPowerOn){
        boolean bRet = false;
        int iRtn = -32;
        try
        {
            setForceAutoStartUpState(autoPowerOn);
            CustomDeviceManager customDeviceManager = CustomDeviceManager.getInstance();
            SystemManager systemManager = customDeviceManager.getSystemManager();
            iRtn = systemManager.powerOff();

            // Only a 0 from powerOff counts as success. If powerOff throws, iRtn keeps its initial
            // -32, so both a thrown exception and any non-zero code give false.
            if (iRtn == 0)
            {
                bRet = true;
            }
        }
        catch (SecurityException ex){
            Log.w(TAG, "SecurityException: " + ex);
        }
        catch (Exception ex){
            Log.e(TAG, "Exception: " + ex);
        }
        catch (Error err){
            Log.e(TAG, "Error: " + err);
        }
        return bRet;
    }

    /**
     * Probes admin rights by making a real policy write: setForbiddenStrings(null) completes only
     * when Knox accepts the caller, and a SecurityException leaves the result false. The context
     * argument is only checked for null; the manager itself comes from cordova's context.
     */
    public static boolean testAdminRights(Context context)
    {
        EnterpriseDeviceManager edm = null;
        PasswordPolicy passwordPolicy = null;
        boolean bRet = false;
        try
        {
            if (context != null)
            {
                edm = EnterpriseDeviceManager.getInstance(cordova.getContext());
                if (edm != null)
                {
                    passwordPolicy = edm.getPasswordPolicy();
                    if (passwordPolicy != null)
                    {
                        passwordPolicy.setForbiddenStrings(null);
                        bRet = true;
                    }
                }
            }
        }
        catch (SecurityException se)
        {
            Log.e(TAG, "testAdminRights() SecurityException: " + se);
        }
        catch (Exception ex)
        {
            Log.e(TAG, "testAdminRights() Exception: " + ex);
        }
        Log.e(TAG, "testAdminRights() rtn = " + bRet);
        return bRet;
    }

    /**
     * Copies the bundled asset into the Activity's files directory and installs from there,
     * because the Knox install call takes a file path, not a stream. Any failure, including a
     * missing asset, is logged without the exception text.
     */
    public static void installSplitScreenApp() {

        try {
            String splitScreen = "splitscreen/SplitScreenLauncher.apk";
            InputStream is = cordova.getActivity().getAssets().open(splitScreen);
            String fileName = cordova.getActivity().getFilesDir() + "/SplitScreenLauncher.apk";
            KnoxCustSdkProKioskMode.copyInputStreamToFile(is, fileName);
            installSplitScreenApp(fileName);
        } catch (Exception ex) {
            Log.e(TAG, "installSplitScreenApp()");
        }
    }

    /**
     * @param filePath
     * Installs the SplitScreenLauncher application if available on the filePath.
     */
    public static boolean installSplitScreenApp(String filePath) {
        // The existing launcher package is uninstalled first and that result is ignored, so a
        // package that is not installed does not block the install. The value returned reflects
        // only installApplication.
        ApplicationPolicy appPolicy = null;
        boolean rtnBool = false;
        try {
            appPolicy = EnterpriseDeviceManager.getInstance(cordova.getContext()).getApplicationPolicy();

            appPolicy.uninstallApplication("at.torvivan.splitscreenlauncher", true);

            rtnBool = appPolicy.installApplication(filePath, false);
            if (true == rtnBool) {
                Log.d(TAG, "Installing an application package has been successful!");
            } else {
                Log.w(TAG, "Installing an application package has failed.");
            }
        } catch (Exception ex) {
            Log.w(TAG, "Exception: " + ex);
        } catch (Error err) {
            Log.e(TAG, "Error: " + err);
        }
        return rtnBool;
    }

    /**
     * Checks admin rights synchronously so the caller learns at once whether a reboot will be
     * attempted; only then does it show a toast and schedule RebootTimerTask. Example: delayMS
     * 3000 with admin rights returns true immediately and reboots about three seconds later;
     * without rights it returns false and schedules nothing.
     */
    public static boolean rebootDevice(Context context, int delayMS) {
        Log.d(TAG, "rebootDevice in " + delayMS + " ms");
        boolean bRet = testAdminRights(context);
        if (bRet)
        {
            if (context != null){
                // Toast.makeText needs a thread that has a Looper, so this overload is meant to be
                // called from the UI thread. This line sits outside any try block.
                Toast.makeText(context.getApplicationContext(),"Reboot...",Toast.LENGTH_SHORT).show();
            }
            // Each call creates its own Timer, so two calls with admin rights schedule two
            // independent reboot tasks.
            Timer timer = new Timer();
            TimerTask task = new RebootTimerTask();
            timer.schedule(task,delayMS);
        }
        Log.d(TAG, "rebootDevice rtn =  " + bRet);
        return bRet;
    }

    /**
     * -1 is what the method returns when the Knox call throws; otherwise the SystemManager result
     * code is passed through unchanged.
     */
    public static int removeLockScreen() {
        int iRtn = -1;
        try {
            CustomDeviceManager customDeviceManager = CustomDeviceManager.getInstance();
            SystemManager systemManager = customDeviceManager.getSystemManager();
            iRtn = systemManager.removeLockScreen();
        }
        catch (Exception ex){
            Log.w(TAG, "SecurityException:" + ex);
        }
        return iRtn;
    }

    /**
     * Requests the enabled state (true) on every call; this method has no parameter for switching
     * mobile data off. The return follows the same -1 rule as removeLockScreen.
     */
    public static int setMobileDataState() {
        int iRtn = -1;
        try {
            CustomDeviceManager customDeviceManager = CustomDeviceManager.getInstance();
            SettingsManager settingsManager = customDeviceManager.getSettingsManager();
            iRtn = settingsManager.setMobileDataState(true);
        }
        catch (Exception ex){
            Log.w(TAG, "SecurityException:" + ex);
        }
        return iRtn;
    }

    public static int setAllowInstallUnknownSources(boolean enable) {
        int iRtn = -1;
        try {
            CustomDeviceManager customDeviceManager = CustomDeviceManager.getInstance();
            SettingsManager settingsManager = customDeviceManager.getSettingsManager();
        }
        catch (Exception ex){
            Log.w(TAG, "SecurityException:" + ex);
        }
        return iRtn;
    }

    /**
     * Checks the SIM PIN by changing it to the same value.
     *
     */
    public static int checkSimPin(int state) {
        // Calls change-PIN with the same old and new value as a probe. The return code, logged
        // through checkResult, shows whether Knox accepted the supplied PIN, without the PIN
        // ending up different.
        PhoneRestrictionPolicy prp = EnterpriseDeviceManager.getInstance(cordova.getContext()).getPhoneRestrictionPolicy();
        String oldSimPin = "0000";
        String newSimPin = "0000";
        int iRtn = -1;

        try {
            iRtn = prp.changeSimPinCode(oldSimPin, newSimPin);
            checkResult(iRtn);
        } catch (SecurityException exception) {
            Log.w(TAG, "SecurityException: " + exception);
        }
        return iRtn;
    }

    /**
     * Only turns PhoneRestrictionPolicy result codes into debug log lines and returns nothing.
     * Codes not listed, such as 7 or 11, fall through to default and log nothing. Example: 3 logs
     * the wrong-PIN line, 0 the success line.
     */
    private static void checkResult(int rtnValue) {
        switch (rtnValue) {
            case 0:
                Log.d(TAG, "SIM PIN code successfully changed");
                break;
            case 1:
                Log.d(TAG, "Failed: Generic error occurred");
                break;
            case 100:
                Log.d(TAG, "Failed: Unknown error occurred");
                break;
            case 3:
                Log.d(TAG, "Failed: Supplied PIN code is wrong");
                break;
            case 2:
                Log.d(TAG, "Failed: Supplied PIN code is in wrong format");
                break;
            case 6:
                Log.d(TAG, "Failed: SIM card is blocked by PIN unlock key (PUK)");
                break;
            case 4:
                Log.d(TAG, "Failed: Already locked but not by administrator");
                break;
            case 12:
                Log.d(TAG, "Failed: Operation denied. Another administrator has " +
                        "already locked this SIM card on this device");
                break;
            case 5:
                Log.d(TAG, "Failed: Cannot change PIN code when PIN lock is disabled");
                break;
            case 9:
                Log.d(TAG, "Failed: SIM card is not ready yet");
                break;
            case 8:
                Log.d(TAG, "Failed: Maximum number of retries reached");
                break;
            case 10:
                Log.d(TAG, "Failed to enable SIM PIN lock: a database error occurred");
                break;
            default:
                break;
        }
    }

    /**
     * Enables the SIM lock.
     */
    public static int enableSimPinLock(String password) {
        // Any Exception, including a null cordova during the lookup, is caught and leaves the
        // return value at -1; checkResult is not reached in that case.
        int iRtn = -1;
        try {
            PhoneRestrictionPolicy prp = EnterpriseDeviceManager.getInstance(cordova.getContext()).getPhoneRestrictionPolicy();
            iRtn = prp.enableSimPinLock(password);
            checkResult(iRtn);
        } catch (Exception ex) {
            Log.w(TAG, "enableSimPinLock: " + ex);
        }
        return iRtn;
    }


    /**
     * Reports success as soon as Knox returns a non-null array, without checking which packages
     * actually changed state. A null array or any exception gives false. Callers pass true to
     * enable and false to disable.
     */
    private static boolean changeApplicationEnabledState(String[] packageList, boolean mode) {
        boolean isApplicationStateSet = false;
        try {
            EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(cordova.getContext());
            ApplicationPolicy applicationPolicy = enterpriseDeviceManager.getApplicationPolicy();
            String[] array = applicationPolicy.setApplicationStateList(packageList, mode);
            if (array != null) {
                for (String pkg: array
                ) {
                }
                isApplicationStateSet = true;
            }
        } catch (Exception e) {
            Log.w(TAG, "changeApplicationEnabledState: " + e);
        }
        return isApplicationStateSet;
    }

    /**
     * Adds a blanket ".*" pattern to the package blacklist, then whitelists each caller entry and
     * a fixed wildcard pattern on top of it. isAppsAdded is overwritten by every add, so the value
     * returned reflects only the last call, the wildcard whitelist entry. clearPlayStoreWhiteList
     * clears these lists.
     */
    public static boolean setPlayStoreWhiteList(List<String> whitelistEntries) {
        ApplicationPolicy appPolicy;
        boolean isAppsAdded = false;
        try {
            appPolicy = EnterpriseDeviceManager.getInstance(cordova.getContext()).getApplicationPolicy();
            isAppsAdded = appPolicy.addAppPackageNameToBlackList(".*");

            for (String entry: whitelistEntries) {
                isAppsAdded = appPolicy.addAppPackageNameToWhiteList(entry);
            }

            isAppsAdded = appPolicy.addAppPackageNameToWhiteList("com.google.*");
            // A null list from Knox would throw inside this loop; by then the adds have already
            // been applied, and the catch only logs the exception.
            List<AppControlInfo> whilteList = appPolicy.getAppPackageNamesAllWhiteLists();
            for (AppControlInfo whitelistEntry : whilteList) {
                Log.d(TAG, "whitelistEntry: " + whitelistEntry.adminPackageName);
            }
        } catch (Exception e) {
            Log.w(TAG, "SecurityException: " + e);
        }
        return isAppsAdded;
    }

    /**
     * Adds no blacklist pattern, so it only extends whatever lists already exist. A null array
     * throws at .length and returns false; an empty array also returns false, and otherwise the
     * result of the last add is returned.
     */
    public static boolean addPlayStoreWhiteListEntries(String[] whitelistEntries) {
        ApplicationPolicy appPolicy;
        boolean isAppsAdded = false;
        try {
            appPolicy = EnterpriseDeviceManager.getInstance(cordova.getContext()).getApplicationPolicy();
            int len = whitelistEntries.length;
            for (int i = 0; i < len; i++) {
                isAppsAdded = appPolicy.addAppPackageNameToWhiteList(whitelistEntries[i]);
            }
            List<AppControlInfo> whilteList = appPolicy.getAppPackageNamesAllWhiteLists();
            for (AppControlInfo whitelistEntry : whilteList) {
                Log.d(TAG, "whitelistEntry: " + whitelistEntry.adminPackageName);
            }
        } catch (Exception e) {
            Log.w(TAG, "SecurityException: " + e);
        }
        return isAppsAdded;
    }

    /**
     * Clears the package-name lists that setPlayStoreWhiteList and addPlayStoreWhiteListEntries
     * fill; reenableAllDisabledApps calls it as its last step.
     */
    private static boolean clearPlayStoreWhiteList() {
        boolean rtnBool = false;
        try {
            ApplicationPolicy appPolicy = EnterpriseDeviceManager.getInstance(cordova.getContext()).getApplicationPolicy();
            rtnBool = appPolicy.clearAppPackageNameFromList();
        } catch (Exception ex) {
            Log.w(TAG, "clearBlackAndWhiteListEntries() failed: " + ex);
        }
        return rtnBool;
    }

    /**
     * Runs on a new thread and returns before any policy has changed; failures are only logged.
     * The order is fixed: re-enable disabled SEARCHPATTERN packages, sort installed packages,
     * disable, enable, hide the SEARCHPATTERN ones, rebuild the whitelist from the allow list,
     * then remove one fixed package if present. addAllowedApps may be null, and its names cannot
     * override fixFbdApps.
     */
    public static void disableAllUnallowedApplications(String[] addAllowedApps) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    ApplicationPolicy applicationPolicy = EnterpriseDeviceManager.getInstance(cordova.getContext()).getApplicationPolicy();

                    // Both lists are copied into ArrayLists because calling addAll on a fixed-size
                    // Arrays.asList view would throw UnsupportedOperationException.
                    List<String> allAllowApps = new ArrayList<String>(Arrays.asList(fixAllApps));
                    List<String> allDeniedApps = new ArrayList<String>(Arrays.asList(fixFbdApps));

                    if (addAllowedApps != null) {
                        allAllowApps.addAll(Arrays.asList(addAllowedApps));
                    }

                    // Knox returns the packages whose enabled state is false, that is, the
                    // disabled ones. A null result skips this re-enable step entirely.
                    String[] pNames = applicationPolicy.getApplicationStateList(false);
                    if (pNames != null) {
                        List<String> disabledApps = new ArrayList<>();
                        for (String pName :
                                pNames) {
                            /**
                             * Always re-enable all google apps. They will be blocked later.
                             */
                            if (pName.contains(SEARCHPATTERN) && !allDeniedApps.contains(pName)) {
                                // Although the list is named disabledApps, it collects packages to
                                // re-enable. Example: a disabled package containing SEARCHPATTERN
                                // and not in fixFbdApps is re-enabled here; if it has a launch
                                // intent and is not on the allow list, the loop below then puts it
                                // in hiddenApps.
                                disabledApps.add(pName);
                            }
                        }
                        String[] enabledPkg = null;
                        if (disabledApps.size() > 0) {
                            enabledPkg = new String[disabledApps.size()];
                            enabledPkg = disabledApps.toArray(enabledPkg);
                            changeApplicationEnabledState(enabledPkg, true);
                        }
                    }

                    PackageManager pm = cordova.getActivity().getPackageManager();
                    Intent startIntent;

                    // The installed list comes from PackageManager rather than from Knox, so the
                    // loop can test each package for a launch intent.
                    List<ApplicationInfo> packageList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
                    List<String> disableApps = new ArrayList<>();
                    List<String> enableApps = new ArrayList<>();
                    List<String> hiddenApps = new ArrayList<>();
                    for (ApplicationInfo applicationInfo :
                            packageList) {
                        String pkg = applicationInfo.packageName;
                        startIntent = pm.getLaunchIntentForPackage(pkg);

                        /**
                         * Apps with a launch intent are sorted into the lists;
                         * others are only disabled if they are denied.
                         */
                        if (null != startIntent) {

                            // Deny is tested before allow, so a package on both lists is disabled;
                            // for example, a fixFbdApps name passed in addAllowedApps is still
                            // disabled. A launchable package on neither list is disabled unless
                            // its name contains SEARCHPATTERN.
                            if (true == allDeniedApps.contains(pkg)) {
                                disableApps.add(pkg);
                            } else if (true == allAllowApps.contains(pkg)) {
                                enableApps.add(pkg);
                            } else if (pkg.contains(SEARCHPATTERN)){
                                hiddenApps.add(pkg);
                            }
                            else {
                                disableApps.add(pkg);
                            }

                        } else {
                            if (true == allDeniedApps.contains(pkg)) {
                                disableApps.add(pkg);
                            }
                        }
                    }


                    // Empty lists are skipped so that Knox is never called with an empty array;
                    // the same guard protects the enable and hide steps below.
                    if (disableApps.size() > 0) {
                        String[] disabledPkg = null;
                        disabledPkg = new String[disableApps.size()];
                        disabledPkg = disableApps.toArray(disabledPkg);
                        changeApplicationEnabledState(disabledPkg, false);
                    }

                    // Added unconditionally, even if the package is not launchable, so the in-call
                    // UI is re-enabled on every pass; it can appear twice if the loop already put
                    // it in enableApps.
                    enableApps.add("com.samsung.android.incallui");
                    if (enableApps.size() > 0) {
                        String[] enabledPkg = null;
                        enabledPkg = new String[enableApps.size()];
                        enabledPkg = enableApps.toArray(enabledPkg);
                        changeApplicationEnabledState(enabledPkg, true);
                    }

                    // Hidden packages stay enabled but cannot start or post notifications. Both
                    // helpers clear their lists first, so the blacklists end up holding exactly
                    // this pass's hiddenApps rather than adding to older entries.
                    if (hiddenApps.size() > 0) {
                        addPackagesToPreventStartBlackList(hiddenApps);
                        addPackagesToNotificationBlackList(hiddenApps);
                    }

                    // Passes the merged allow list, including names that are not installed.
                    // setPlayStoreWhiteList blacklists all package names and then whitelists
                    // these.
                    setPlayStoreWhiteList(allAllowApps);

                    // The installed check comes first so that the uninstall call and its failure
                    // log are skipped when the package is absent.
                    if (true == isApplicationInstalled("com.google.android.instantapps.supervisor")) {
                        uninstallApplication("com.google.android.instantapps.supervisor");
                    }

                } catch (Exception ex) {
                    Log.e(TAG, "disableAllUnallowedApplications() run failed: " + ex);
                }
            }
        };
        try {
            // The Thread is not returned, so callers cannot wait for this pass to finish, unlike
            // reenableAllDisabledApps, which returns its Thread.
            new Thread(runnable).start();
        } catch (Exception ex) {
            Log.e(TAG, "disableAllUnallowedApplications() start() failed: " + ex);
        }
    }

    /**
     * Undoes disableAllUnallowedApplications on a background thread. It re-enables every disabled
     * package except PKG_NAME_CHROME, then clears the prevent-start blacklist, the notification
     * blacklist and the package-name lists. It returns the started Thread so callers can join it,
     * or null if creating or starting the thread threw.
     */
    public static Thread reenableAllDisabledApps() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    EnterpriseDeviceManager eDM = EnterpriseDeviceManager.getInstance(cordova.getContext());
                    String[] disabledAppPackages = eDM.getApplicationPolicy().getApplicationStateList(false);

                    // The array is copied into an ArrayList because remove on an Arrays.asList
                    // view throws. A null array from Knox makes Arrays.asList throw; the catch
                    // logs that, and the clear steps below are then skipped.
                    List<String> pkgNamesList = new ArrayList<>(Arrays.asList(disabledAppPackages));
                    // remove(Object) drops only the first occurrence and does nothing when the
                    // package is not in the list.
                    pkgNamesList.remove(PKG_NAME_CHROME);
                    disabledAppPackages = new String[pkgNamesList.size()];
                    pkgNamesList.toArray(disabledAppPackages);

                    changeApplicationEnabledState(disabledAppPackages, true);
                    clearPreventStartBlackList();
                    removeAllPackagesFromNotificationBlackList();
                    clearPlayStoreWhiteList();
                } catch (Exception ex) {
                    Log.e(TAG, "reenableAllDisabledApps run() failed: " + ex);
                }
            }
        };
        Thread t = null;
        try {
            t = new Thread(runnable);
            t.start();
        } catch (Exception ex) {
            Log.e(TAG, "reenableAllDisabledApps start() failed: " + ex);
        }
        return t;
    }

    /**
     * On a background thread, enables the packages first and then adds them to the whitelist. Null
     * or empty input starts no thread at all.
     */
    public static void addNewWhiteListPackages(final String[] packageNames){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    changeApplicationEnabledState(packageNames, true);
                    addPlayStoreWhiteListEntries(packageNames);
                }
                catch (Exception ex){
                    Log.e(TAG, "addNewWhiteListPackages run() failed: " + ex);
                }
            }
        };
        if(packageNames != null && packageNames.length > 0) {
            try {
                new Thread(runnable).start();
            }
            catch (Exception ex){
                Log.e(TAG, "addNewWhiteListPackages start() failed: " + ex);
            }
        }
    }

    /**
     * Adds all googleSystemApps names in a single call and only logs the result. The array is
     * copied into an ArrayList because the Knox method takes a List.
     */
    public static void disableGoogleSystemAppUpdate() {
        ApplicationPolicy applicationPolicy;
        try {
            Log.d(TAG,"disableGoogleSystemAppUpdate().." );
            applicationPolicy = EnterpriseDeviceManager.getInstance(cordova.getContext()).getApplicationPolicy();
            boolean bRet  = applicationPolicy.addPackagesToDisableUpdateBlackList(new ArrayList<String>(Arrays.asList(googleSystemApps)));
            if (true == bRet)
            {
                Log.d(TAG,"result = true!");
            }
            else
            {
                Log.d(TAG,"result = false!");
            }

        } catch (Exception e) {
            Log.w(TAG, "SecurityException: " + e);
        }
        catch(NoSuchMethodError e)
        {
            Log.e(TAG, "disableGoogleSystemAppUpdate() Error:" + e);
        }
    }

    /**
     * Enables update of specified apps (packages).
     */
    public static void enableGoogleSystemAppUpdate(String[] packages) {
        // Removes only the given packages from the disable-update blacklist. A null array throws
        // in Arrays.asList and is caught by the Exception handler.
        ApplicationPolicy applicationPolicy;
        try {
            Log.d(TAG,"disableAppUpdate().." );
            applicationPolicy = EnterpriseDeviceManager.getInstance(cordova.getContext()).getApplicationPolicy();
            applicationPolicy.removePackagesFromDisableUpdateBlackList(new ArrayList<String>(Arrays.asList(packages)));
        } catch (Exception e) {
            Log.w(TAG, "SecurityException: " + e);
        }
        catch(NoSuchMethodError e)
        {
            Log.e(TAG, "disableAppUpdate() Error:" + e);
        }
    }

    /**
     * Clears the whole disable-update blacklist, not just googleSystemApps, so entries added by
     * any other caller are dropped too. The policy is fetched before the try, so a null cordova
     * throws to the caller.
     */
    public static boolean enableGoogleSystemAppUpdate() {
        Log.d(TAG,"enableGoogleSystemAppUpdate().." );
        ApplicationPolicy applicationPolicy = EnterpriseDeviceManager.getInstance(cordova.getContext()).getApplicationPolicy();
        boolean bRet = false;
        try {
            bRet = applicationPolicy.clearDisableUpdateBlackList();
            if (true == bRet)
            {
                Log.e(TAG, "enableGoogleSystemAppUpdate(): true");
            }
            else
            {
                Log.e(TAG, "enableGoogleSystemAppUpdate(): false");
            }
        } catch (Exception e) {
            Log.w(TAG, "SecurityException: " + e);
        }
        catch(NoSuchMethodError e)
        {
            Log.e(TAG, "enableGoogleSystemAppUpdate() Error:" + e);
        }
        return bRet;
    }

    /**
     * Disables a fixed set of four packages through changeApplicationEnabledState and returns its
     * result; that helper already catches its own exceptions.
     */
    public static boolean disableForbiddenApps() {
        String[] arrForbidden = { "com.android.chrome", "com.android.test", "com.google.android.youtube", "com.sec.android.app.sbrowser" };
        boolean rtnBool = false;

        try {
            ApplicationPolicy applicationPolicy = EnterpriseDeviceManager.getInstance(cordova.getContext()).getApplicationPolicy();
            rtnBool = changeApplicationEnabledState(arrForbidden, false);
        } catch (Exception ex) {
            Log.e(TAG, "disableForbiddenApps() failed: " + ex);
        }
        return rtnBool;
    }

    /**
     * Returns Knox's list of installed application IDs. If the call throws, the one-element array
     * initialised above is returned instead.
     */
    public static String[] getAllApplicationsPackages() {
        String[] pkgList = {""};
        try {
            ApplicationPolicy appPolicy = EnterpriseDeviceManager.getInstance(cordova.getContext()).getApplicationPolicy();
            pkgList = appPolicy.getInstalledApplicationsIDList();
        } catch (Exception ex) {
            Log.e(TAG, "getAllApplicationsPackages() failed: " + ex);
        }
        return pkgList;
    }

    /**
     * Lists package names in the order PackageManager returns them. It makes no Knox call, and
     * nothing here is inside a try, so a null cordova throws to the caller.
     */
    public static String[] getAllInstalledApplicationPackages(){
        PackageManager packageManager = cordova.getActivity().getPackageManager();

        List<ApplicationInfo> packageList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        String[] allApps = new String[packageList.size()];
        for (int i = 0; i < packageList.size(); i++){
            allApps[i] = packageList.get(i).packageName;
        }
        return allApps;
    }

    /**
     * Returns every installed package whether or not it is a system app; the flag test below only
     * decides which log line each package gets.
     */
    public static String[] getSystemAppsPackages(){
        PackageManager pm = cordova.getActivity().getPackageManager();
        List<ApplicationInfo> packageList = pm.getInstalledApplications(0);

        for (ApplicationInfo app :packageList) {
            // An app counts as a system app when either FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP is
            // set. Both are positive single-bit flags, so any match gives a result greater than
            // zero.
            if ((app.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP))>0){
                Log.d(TAG,"system app: " + app.packageName);
            } else {
                Log.d(TAG,"installed app:" + app.packageName);
            }
        }

        String[] allApps = new String[packageList.size()];
        for (int i = 0; i < packageList.size(); i++){
            allApps[i] = packageList.get(i).packageName;
        }

        return  allApps;
    }

    /**
     * Replaces the firewall setup instead of adding to it: clearAllFirewallRules first removes the
     * domain rules, clears the rules and disables the firewall, then one rule for pkgName is added
     * with the given deny and allow lists. Only the first response message is logged. Example:
     * enableGoogleDomainForMaps(true, ...) passes allowDomainList plus GOOGLE_DOMAIN.
     */
    private static void setDomainFilterRules(String pkgName, List<String> allowDomains, List<String> denyDomains){
            try {
                // A null allowDomains throws at size() here, before anything is cleared, and the
                // catch below logs it.
                Log.d(TAG,"setDomainFilterRules allowed " + allowDomains.size());
                EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(cordova.getContext());
                Firewall firewall = mEDM.getFirewall();
                clearAllFirewallRules();

                List<DomainFilterRule> rules = new ArrayList<>();
                AppIdentity appIdentity = new AppIdentity(pkgName, null);
                DomainFilterRule domainFilterRule = new DomainFilterRule(appIdentity, denyDomains, allowDomains);
                rules.add(domainFilterRule);
                FirewallResponse[] responses = firewall.addDomainFilterRules(rules);
                String str = "";
                if (responses != null && responses.length > 0)
                {
                    str = responses[0].getMessage();
                }
                Log.d(TAG, "firewall: " + str);
            }
            catch (Exception e)
            {
                Log.e(TAG,"setDomainFilterRules() failed " + e);
            }
            catch (Error err){
                Log.e(TAG,"setDomainFilterRules() Error:" + err);
            }
    }

    /**
     * With true, it adds one GOOGLE_MAPS_PACKAGE rule built from the first four deny entries and
     * the first allow entry, without clearing existing rules first. With false, it only disables
     * the firewall and leaves stored rules in place.
     */
    private static void setDomainFilterRules(boolean enable) {
        try {
            EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(cordova.getContext());
            Firewall firewall = mEDM.getFirewall();
            if (enable) {
                List<DomainFilterRule> rules = new ArrayList<>();

                List<String> denyDomain = new ArrayList<String>();
                denyDomain.add(denyDomainList.get(0));
                denyDomain.add(denyDomainList.get(1));
                denyDomain.add(denyDomainList.get(2));
                denyDomain.add(denyDomainList.get(3));

                List<String> allowDomains = new ArrayList<String>();
                allowDomains.add(allowDomainList.get(0));

                AppIdentity appIdentity = new AppIdentity(GOOGLE_MAPS_PACKAGE, null);

                DomainFilterRule domainFilterRule = new DomainFilterRule(appIdentity, denyDomain, allowDomains);
                rules.add(domainFilterRule);
                FirewallResponse[] response = firewall.addDomainFilterRules(rules);
                // response[0] is read without a length check; a null or empty response array
                // throws here and is caught below.
                if(FirewallResponse.Result.SUCCESS == response[0].getResult())
                {
                    Log.e(TAG,"firewall.addDomainFilterRules(rules) = success");
                }
                else
                {
                    Log.e(TAG,"firewall.addDomainFilterRules(rules) = failed");
                }
            } else {
                firewall.enableFirewall(false);
            }
        } catch (Exception e) {
            Log.e(TAG,"setDomainFilterRules() run failed: " + e);
        }
        catch(NoSuchMethodError e)
        {
            Log.e(TAG, "setDomainFilterRules() Error:" + e);
        }
    }

    /**
     * Reads the domain rules by passing null, stores them as allRules and removes them, then calls
     * clearRules with a fixed argument and disables the firewall. All steps share one try, so a
     * step runs only if none before it threw.
     */
    private static void clearAllFirewallRules(){
        try {
            EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(cordova.getContext());
            Firewall firewall = mEDM.getFirewall();
            List<DomainFilterRule> allRules = firewall.getDomainFilterRules(null);
            firewall.removeDomainFilterRules(allRules);
            firewall.clearRules(15);
            firewall.enableFirewall(false);
        }
        catch (Exception e)
        {
            Log.e(TAG,"clearAllFirewallRules() failed: " + e);
        }
        catch (Error err){
            Log.e(TAG,"clearAllFirewallRules() Error:" + err);
        }
    }

    /**
     * With true, allows GOOGLE_DOMAIN for GOOGLE_MAPS_PACKAGE for a time and schedules
     * DisableDomainTimerTask after time milliseconds to reapply the base lists; with false, it
     * reapplies them at once. Example: true with 60000 opens the extra domain for about one
     * minute. Each true call starts its own Timer, so the earliest pending rollback ends the
     * window.
     */
    public static void enableGoogleDomainForMaps(boolean enable, int time) {
        if(enable){

            List<String> allowDomains = new ArrayList<>();
            allowDomains.addAll(allowDomainList);
            allowDomains.add(GOOGLE_DOMAIN);

            setDomainFilterRules(GOOGLE_MAPS_PACKAGE, allowDomains,denyDomainList);
            Timer timer = new Timer();
            TimerTask task = new DisableDomainTimerTask();
            timer.schedule(task,time);
        } else {
            setDomainFilterRules(GOOGLE_MAPS_PACKAGE, allowDomainList,denyDomainList);
        }
    }

    /**
     * The true set when a connection exists is only provisional: the switch overwrites it, so the
     * result is true only for the mobile network types listed. Wi-Fi, Ethernet, any other type, or
     * no active network at all gives false.
     */
    private static boolean isMobileDataConnectionEstablished() {
        boolean isMobileConnected = false;
        ConnectivityManager connManager;

        connManager = (ConnectivityManager) cordova.getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            isMobileConnected = true;
            int nType = networkInfo.getType();
            switch (nType) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    isMobileConnected = true;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_ETHERNET:
                default:
                    isMobileConnected = false;
            }
        }

        return isMobileConnected;

    }

    /**
     * Applies a fixed sequence of restrictions on a background thread and returns the started
     * Thread, or null if starting it failed. ps is read only when locked is true. All steps share
     * one try, so an exception in any step skips every step after it, including the two tethering
     * disables.
     */
    public static Thread setLockedModeRestrictions(final boolean locked, ParamStore ps) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {

                    setAllowInstallUnknownSources(true);

                    // OTA upgrades are allowed only in unlocked mode.
                    allowOTAUpdate(!locked);
                    // Firewall rules are cleared in both modes, which drops any domain filter set
                    // earlier. A DisableDomainTimerTask that is still pending will add the base
                    // rule back when it fires.
                    clearAllFirewallRules();

                    setShareFunctionEnabled(!locked);

                    setAutoFillSetting(false);

                    setKeyboardModeSettingsOff();
                    boolean isAllowEditSettings = true;
                    // Unlocked always allows editing. Locked with an unchanged stored SIM serial
                    // disallows it. Locked with a new or unreadable SIM allows editing, unless
                    // mobile data is already connected; then the serial is stored and editing is
                    // disallowed. Example: new SIM with no mobile data, so editing is allowed; a
                    // later call with data up stores the serial and blocks settings.
                    if (locked) {
                        isAllowEditSettings = checkNewSimDataSerial(ps);
                        if (isAllowEditSettings) {
                            if (isMobileDataConnectionEstablished()) {
                                setActSimDataSerial(ps);
                                isAllowEditSettings = false;
                            }
                        }
                    }
                    setAllowEditSettings(isAllowEditSettings);

                    // Both tethering modes are switched off in locked and unlocked mode alike,
                    // after the settings decision has been applied.
                    disableWifiTethering();
                    disableUsbTethering();
                } catch (Exception e) {
                    Log.e(TAG, "setLockedModeRestrictions() Exception: " + e);
                } catch (NoSuchMethodError e) {
                    Log.e(TAG, "setLockedModeRestrictions() Error: " + e);
                }
            }
        };
        Thread t = null;
        try {
            t = new Thread(runnable);
            t.start();
        }
        catch (Exception ex){
            Log.e(TAG, "setLockedModeRestrictions() start() failed: " + ex);
        }
        return t;
    }

    /**
     * Reads the current share-list state first and writes only when it differs, so a call that
     * would change nothing makes no policy call and logs nothing.
     */
    public static void setShareFunctionEnabled(boolean enabled) {
        try {
            EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(cordova.getContext());
            RestrictionPolicy restrictionPolicy = enterpriseDeviceManager.getRestrictionPolicy();
            if (restrictionPolicy.isShareListAllowed() != enabled) {
                boolean res = restrictionPolicy.allowShareList(enabled);
                if (res) {
                    Log.w(TAG, "setShareFunctionEnabled() success " + enabled);
                } else {
                    Log.e(TAG, "setShareFunctionEnabled() failed" );
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "setShareFunctionEnabled() Exception: " + e);
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "setShareFunctionEnabled() Error:" + e);
        }
    }

    /**
     * Knox's result is logged as success or failure but not returned; setLockedModeRestrictions is
     * the caller in this class that decides the value.
     */
    public static void setAllowEditSettings(boolean enabled) {
        try {
            EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(cordova.getContext());
            RestrictionPolicy restrictionPolicy = enterpriseDeviceManager.getRestrictionPolicy();
            boolean isEnabled = restrictionPolicy.allowSettingsChanges(enabled);
            if (isEnabled) {
                Log.w(TAG, "setAllowEditSettings() success: " + enabled);
            } else {
                Log.w(TAG, "setAllowEditSettings() failed");
            }
        } catch (Exception e) {
            Log.w(TAG, "setAllowEditSettings() Exception: " + e);
        } catch (Error e) {
            Log.e(TAG, "setAllowEditSettings() Error:" + e);
        }
    }

    /**
     * Returns true, the permissive value, when the Knox query throws.
     */
    public static boolean getAllowEditSettings() {
        boolean enabled = true;
        try {
            EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(cordova.getContext());
            RestrictionPolicy restrictionPolicy = enterpriseDeviceManager.getRestrictionPolicy();
            enabled = restrictionPolicy.isSettingsChangesAllowed(false);
        } catch (Exception e) {
            Log.w(TAG, "getAllowEditSettings() Exception: " + e);
        } catch (Error e) {
            Log.e(TAG, "getAllowEditSettings() Error:" + e);
        }
        return enabled;
    }

    public static boolean setAutoFillSetting(boolean enabled) {
        // The browser policy is fetched before the try, so a null cordova throws to the caller;
        // setLockedModeRestrictions calls this with false in both modes.
        BrowserPolicy browserPolicy = EnterpriseDeviceManager.getInstance(cordova.getContext()).getBrowserPolicy();
        boolean rtnBool = false;
        try {
            rtnBool = browserPolicy.setAutoFillSetting(enabled);
            if (rtnBool) {
                Log.d(TAG, " setAutoFillSetting has succeeded!");
            } else {
                Log.d(TAG, " setAutoFillSetting has failed.");
            }
        } catch (Exception exc) {
            Log.w(TAG, "setAutoFillSetting() Exception: " + exc);
        } catch (Error err) {
            Log.e(TAG, "setAutoFillSetting() Error:" + err);
        }
        return rtnBool;
    }

    /**
     * Returns true only when Knox reports that the data of packageName was wiped; false on failure
     * or on any caught Exception or Error.
     */
    public static boolean wipeApplicationData(String packageName){
        EnterpriseDeviceManager enterpriseDeviceManager;
        boolean rtnBool = false;
        try {
            enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(cordova.getContext());
            ApplicationPolicy applicationPolicy = enterpriseDeviceManager.getApplicationPolicy();

            rtnBool = applicationPolicy.wipeApplicationData(packageName);
            if (true == rtnBool) {
                Log.d(TAG, " Wiping the data of an application package has been successful!");
            } else {
                Log.w(TAG, " Wiping the data of an application package has failed.");
            }
        } catch (Exception exc) {
            Log.w(TAG, "wipeApplicationData() Exception: " + exc);
        } catch (Error err){
            Log.e(TAG, "wipeApplicationData() Error:" + err);
        }
        return  rtnBool;
    }

    /**
     * Clears the prevent-start list before adding, so each call leaves exactly the given packages
     * blocked rather than adding to earlier entries. The list returned by the add call is not
     * used.
     */
    private static void addPackagesToPreventStartBlackList(List<String> packageList)
    {
        ApplicationPolicy applicationPolicy;
        try
        {
            applicationPolicy = EnterpriseDeviceManager.getInstance(cordova.getContext()).getApplicationPolicy();
            clearPreventStartBlackList();
            applicationPolicy.addPackagesToPreventStartBlackList(packageList).isEmpty();
        }
        catch (Exception e)
        {
            Log.e(TAG, "addPackagesToPreventStartBlackList() Exc: " + e);
        }
        catch (NoSuchMethodError e)
        {
            Log.e(TAG, "addPackagesToPreventStartBlackList() Err: " + e);
        }
    }

    private static void clearPreventStartBlackList()
    {
        try
        {
            ApplicationPolicy applicationPolicy = EnterpriseDeviceManager.getInstance(cordova.getContext()).getApplicationPolicy();
            // Called by addPackagesToPreventStartBlackList before every add and by
            // reenableAllDisabledApps; the result is only logged.
            boolean bRet = applicationPolicy.clearPreventStartBlackList();
            if (bRet)
            {
                Log.d(TAG,"clearPreventStartBlackList() success");
            }
            else
            {
                Log.d(TAG,"clearPreventStartBlackList() failed");
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "clearPreventStartBlackList() Exc: " + e);
        }
        catch (NoSuchMethodError e)
        {
            Log.e(TAG, "clearPreventStartBlackList() Err: " + e);
        }
    }

    /**
     * Returns null, not an empty list, when the lookup fails, so callers must null-check the
     * result.
     */
    private static List<String> getPackagesFromPreventStartBlackList()
    {
        try
        {
            ApplicationPolicy applicationPolicy = EnterpriseDeviceManager.getInstance(cordova.getContext()).getApplicationPolicy();
            return applicationPolicy.getPackagesFromPreventStartBlackList();
        }
        catch (Exception e)
        {
            Log.e(TAG, "addPackagesToPreventStartBlackList() Exc: " + e);
        }
        catch (NoSuchMethodError e)
        {
            Log.e(TAG, "addPackagesToPreventStartBlackList() Err: " + e);
        }
        return null;
    }

    /**
     * mode goes to Knox unchanged. addPackagesToNotificationBlackList is the caller in this class,
     * and it sets the mode before adding packages.
     */
    private static void setApplicationNotificationMode(final int mode)
    {
        try
        {
            ApplicationPolicy applicationPolicy = EnterpriseDeviceManager.getInstance(cordova.getContext()).getApplicationPolicy();
            applicationPolicy.setApplicationNotificationMode(mode);
        }
        catch (Exception e)
        {
            Log.w(TAG, "setApplicationNotificationMode Exc: " + e);
        }
        catch (NoSuchMethodError e)
        {
            Log.e(TAG, "setApplicationNotificationMode() Err: " + e);
        }
    }

    /**
     * Replaces the notification blacklist: existing entries are removed, the notification mode is
     * set, and then packageList is added. The add result is returned, or false on any caught
     * failure.
     */
    private static boolean addPackagesToNotificationBlackList(List<String> packageList)
    {
        try
        {
            ApplicationPolicy applicationPolicy = EnterpriseDeviceManager.getInstance(cordova.getContext()).getApplicationPolicy();
            removeAllPackagesFromNotificationBlackList();
            setApplicationNotificationMode(2);
            return applicationPolicy.addPackagesToNotificationBlackList(packageList);
        }
        catch (Exception e)
        {
            Log.w(TAG, "addPackagesToNotificationBlackList() Exc: " + e);
        }
        catch (NoSuchMethodError e)
        {
            Log.e(TAG, "addPackagesToNotificationBlackList() Err: " + e);
        }
        return false;
    }

    /**
     * Reads the current notification blacklist and removes exactly those packages. A null or empty
     * list, or a failure, returns false, so false can also mean there was nothing to remove.
     */
    private static boolean removeAllPackagesFromNotificationBlackList()
    {
        boolean bRwet=false;
        try
        {
            ApplicationPolicy applicationPolicy = EnterpriseDeviceManager.getInstance(cordova.getContext()).getApplicationPolicy();
            List<String> pkgList = applicationPolicy.getPackagesFromNotificationBlackList();
            if (pkgList != null && pkgList.size() > 0)
            {
              return applicationPolicy.removePackagesFromNotificationBlackList(pkgList);
            }
        }
        catch (Exception e)
        {
            Log.w(TAG, "addPackagesToNotificationBlackList() Exc: " + e);
        }
        catch (NoSuchMethodError e)
        {
            Log.e(TAG, "addPackagesToNotificationBlackList() Err: " + e);
        }
        return bRwet;
    }

    /**
     * Runs on the Timer thread scheduled by enableGoogleDomainForMaps and reapplies the
     * GOOGLE_MAPS_PACKAGE rule without GOOGLE_DOMAIN. Because of how setDomainFilterRules works,
     * this also clears every other firewall rule first.
     */
    static class DisableDomainTimerTask extends TimerTask {
        public void run() {
            setDomainFilterRules(GOOGLE_MAPS_PACKAGE,allowDomainList, denyDomainList);
        }
    }

    /**
     * Builds one multi-line debug message. The password is masked, and a null settings object logs
     * NULL after the tag.
     */
    private static void printApnSettings(String tag, ApnSettings settings){
        String msg = "Info: " + tag +"\n";
        if (settings != null){
            msg += "Id: " + settings.id + "\n"
                    + "Name: " + settings.name + "\n"
                    + "Apn: " + settings.apn + "\n"
                    + "MCC: " + settings.mcc + "\n"
                    + "MNC: " + settings.mnc + "\n"
                    + "User: " + settings.user + "\n"
                    + "Server: " + settings.server + "\n"
                    + "Password: " + "***" + "\n"
                    + "Proxy: " + settings.proxy + "\n"
                    + "Port: " + settings.port + "\n"
                    + "MmsProxy: " + settings.mmsProxy + "\n"
                    + "MMSC: " + settings.mmsc + "\n"
                    + "Type: " + settings.type + "\n"
                    + "AuthType: " + settings.authType;
        } else {
            msg += "NULL";
        }
        Log.d(TAG, msg);
    }

    /**
     * Logs the preferred APN and then marks that same APN as preferred again by its id. It returns
     * true on every path, failures included, so the result says nothing about success.
     */
    public static boolean getPreferredApnSettings(){
        try {
            EnterpriseDeviceManager eDM = EnterpriseDeviceManager.getInstance(cordova.getContext());
            ApnSettingsPolicy mApnSettingsPolicy = eDM.getApnSettingsPolicy();
            ApnSettings apnSettings = mApnSettingsPolicy.getPreferredApnSettings();
            printApnSettings("Prefered APN: " , apnSettings);
            if (null != apnSettings) {
                mApnSettingsPolicy.setPreferredApn(apnSettings.id);
            }
        }
        catch (Exception e){
            Log.w(TAG, "getPreferredApnSettings() Exc: " + e);
        }
        catch (NoSuchMethodError e)
        {
            Log.e(TAG, "getPreferredApnSettings() Err: " + e);
        }
        return true;
    }

    /**
     * Acts only when fewer than three APNs exist, picking the first one whose type contains
     * "default" and making it preferred. Example: types "mms" and "default,supl" make the second
     * preferred; with three or more APNs nothing changes. Only SecurityException is caught here.
     */
    private static void trySetApnSettings(){

        try {
            EnterpriseDeviceManager eDM = EnterpriseDeviceManager.getInstance(cordova.getContext());
            ApnSettingsPolicy mApnSettingsPolicy = eDM.getApnSettingsPolicy();

            List<ApnSettings> lstApn = mApnSettingsPolicy.getApnList();

            if (lstApn != null){
                if (lstApn.size() < 3) {
                    for (ApnSettings apn: lstApn){
                        if (apn.type.contains("default")) {
                            mApnSettingsPolicy.setPreferredApn(apn.id);
                            break;
                        }
                    }
                }
            }
        } catch (SecurityException exception) {
            Log.w(TAG, "SecurityException: " + exception);
        }
    }

    /**
     * Returns null when the Knox lookup throws SecurityException; other exceptions propagate to
     * the caller.
     */
    private static SimChangeInfo getSimInfo(){
        SimChangeInfo simInfo = null;
        try{
            EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(cordova.getActivity().getApplicationContext());

            DeviceInventory deviceInventory = enterpriseDeviceManager.getDeviceInventory();

            simInfo = deviceInventory.getLastSimChangeInfo();

        } catch (SecurityException exception) {
            Log.w(TAG, "SecurityException: " + exception);
        }

        return simInfo;
    }

    /**
     * Returns the current SIM serial from the last SIM-change info, or the initial value of sn
     * when there is no info or the serial is null or empty.
     */
    private static String getSimSerialNumber() {
        String sn = "";
        SimChangeInfo simInfo = getSimInfo();

        if(null != simInfo){
            if(null != simInfo.currentSimInfo.serialNumber) {
                if(!simInfo.currentSimInfo.serialNumber.equals("")){
                    sn = simInfo.currentSimInfo.serialNumber;
                }
            }
        }
        Log.d(TAG,"Sim-Serial: " + sn);
        return sn;
    }

    /**
     * Treats the SIM as new unless a non-empty serial is read and equals the one stored in ps.
     * Example: stored "A1" and current "A1" gives false; current "B2", or no readable serial,
     * gives true.
     */
    private static boolean checkNewSimDataSerial(ParamStore ps){
        boolean bRet = true;
        String sn = getSimSerialNumber();
        String lastSn = ps.getLastConSimSerial();

        if ((sn.length() > 0) && sn.equals(lastSn)){
            bRet = false;
        }
        Log.d(TAG,"New Sim Card? :" + bRet);
        return bRet;
    }

    /**
     * Stores a serial in ps only when one was read, so an unreadable SIM never overwrites the last
     * stored serial.
     */
    private static void setActSimDataSerial(ParamStore ps){
        String simSerial = getSimSerialNumber();
        if (simSerial != null){
            if (simSerial.length() > 0){
                ps.setLastConSimSerial(simSerial);
            }
        }
    }

    /**
     * Returns true on every path, and failures are only logged. The mode value goes to
     * SystemManager unchanged.
     */
    public static boolean setKeyboardModeSettingsOff() {

        try
        {
            CustomDeviceManager customDeviceManager = CustomDeviceManager.getInstance();
            SystemManager systemManager = customDeviceManager.getSystemManager();
            systemManager.setKeyboardMode(2);
        }
        catch (Exception e)
        {
            Log.w(TAG,"setKeyboardMode():" + e);
        }
        catch(Error err){
            Log.e(TAG,"setKeyboardMode() Error:" + err);
        }

        return true;
    }

    public static void setStatusBarText(String text){
        try {
            CustomDeviceManager customDeviceManager = CustomDeviceManager.getInstance();
            SystemManager systemManager = customDeviceManager.getSystemManager();
            // The text is sent together with two fixed numeric arguments, whose meaning
            // SystemManager.setStatusBarText defines.
            systemManager.setStatusBarText(text, 1, 14);
        } catch (Exception e) {
            Log.e(TAG,"setStatusBarText() Exception:" + e);
        } catch(NoSuchMethodError e) {
            Log.e(TAG, "setStatusBarText() Err: " + e);
        }
    }

    public static void setUsbDebuggingEnabled(boolean enabled) {
        // Uses the application context. The restriction policy is fetched before the try, so a
        // null cordova throws to the caller.
        EnterpriseDeviceManager eDM = EnterpriseDeviceManager.getInstance(cordova.getActivity().getApplicationContext());
        RestrictionPolicy restrictionPolicy = eDM.getRestrictionPolicy();
        try {
            restrictionPolicy.setUsbDebuggingEnabled(enabled);
        }catch (Exception e)
        {
            Log.w(TAG, "setUsbDebuggingEnabled() Exception: " + e);
        }
        catch (Error err)
        {
            Log.w(TAG, "setUsbDebuggingEnabled() Error: " + err);
        }
    }

    public static void setHomeKeyEnabledState(boolean enabledState) {
        EnterpriseDeviceManager eDM = EnterpriseDeviceManager.getInstance(cordova.getActivity().getApplicationContext());
        // Only SecurityException is caught, and the policy lookup sits outside the try.
        RestrictionPolicy restrictionPolicy = eDM.getRestrictionPolicy();

        try {
            restrictionPolicy.setHomeKeyState(enabledState);
        } catch (SecurityException exception) {
            Log.w(TAG, "SecurityException: " + exception);
        }
    }

    /**
     * Asks Knox to apply runtime permissions to this app's own package and treats a result of 0 as
     * success; only SecurityException is caught.
     */
    public static void applyRuntimePermissions() {
        try {
            List<String> listOfPermissions = new ArrayList<String>();
            listOfPermissions.add("android.Manifest.permission.CAMERA,");
            listOfPermissions.add("android.Manifest.permission.WRITE_EXTERNAL_STORAGE");
            listOfPermissions.add("android.Manifest.permission.SYSTEM_ALERT_WINDOW ");

            AppIdentity appIdentity = new AppIdentity(cordova.getActivity().getPackageName(), null);

            ApplicationPolicy appPolicy = EnterpriseDeviceManager.getInstance(cordova.getContext()).getApplicationPolicy();
            int result = appPolicy.applyRuntimePermissions(appIdentity, listOfPermissions, 1);

            if (0 == result) {
                Log.w(TAG, "Granted runtime permissions " + listOfPermissions + " to package successfully");
            } else {
                Log.d(TAG, "Failed to grant runtime permissions " + listOfPermissions + " to package");
            }
        } catch (SecurityException exception) {
            Log.w(TAG, "SecurityException: " + exception);
        }
    }

    /**
     * Maps the boolean to one of two fixed SystemManager status-bar mode values; the mapping
     * exists only in this method.
     */
    public static void setStatusBarVisible(boolean visible) {
        CustomDeviceManager customDeviceManager;
        SystemManager systemManager;
        try {
            customDeviceManager = CustomDeviceManager.getInstance();
            systemManager = customDeviceManager.getSystemManager();
            if (visible) {
                systemManager.setStatusBarMode(2);
            } else {
                systemManager.setStatusBarMode(3);
            }
        } catch (Exception ex) {
            Log.e(TAG, "SecurityException:" + ex);
        }
        catch (NoSuchMethodError e)
        {
            Log.e(TAG, "NoSuchMethodError:" +e);
        }
    }

    public static void dialEmergencyNumber(String number) {
        try
        {
            CustomDeviceManager customDeviceManager = CustomDeviceManager.getInstance();
            SystemManager systemManager = customDeviceManager.getSystemManager();
            // number is passed unchanged, and the result is only logged.
            boolean bRet = systemManager.dialEmergencyNumber(number);
            Log.d(TAG, "dialEmergencyNumber() rtn = " + bRet);
        } catch (Exception ex) {
            Log.w(TAG, "dialEmergencyNumber()" + ex);
        }
        catch (NoSuchMethodError e)
        {
            Log.e(TAG, "dialEmergencyNumber() " +e);
        }
    }

    public static void setHardKeyIntentState(boolean enabled) {
        CustomDeviceManager customDeviceManager;
        ProKioskManager proKioskManager;
        boolean isDialerKeyIntentState = false;
        try {
            customDeviceManager = CustomDeviceManager.getInstance();
            proKioskManager = customDeviceManager.getProKioskManager();
            // The boolean result is logged, not returned to the caller.
            isDialerKeyIntentState = proKioskManager.setHardKeyIntentState(enabled);
            Log.d(TAG, "setHardKeyIntentState() rtn= " + isDialerKeyIntentState);
        } catch (Exception ex) {
            Log.e(TAG, "setHardKeyIntentState:" + ex);
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "setHardKeyIntentState:" + e);
        }
    }


    /**
     * Merges the required packages into the current focus monitoring list and writes the whole
     * list back. Each package is added only if absent, so existing entries are kept and nothing is
     * duplicated. The result starts as true, so if anything throws before the add call, the method
     * still returns true.
     */
    public static boolean initFocusMonitoringList() {
        boolean isFocusMonitorInit = true;

        try {
            EnterpriseDeviceManager eDM = EnterpriseDeviceManager.getInstance(cordova.getContext());
            ApplicationPolicy applicationPolicy = eDM.getApplicationPolicy();

            List<String> focusList = applicationPolicy.getPackagesFromFocusMonitoringList();

            if (!focusList.contains(CAMERA_PACKAGE_NAME)) {
                focusList.add(CAMERA_PACKAGE_NAME);
            }

            if (!focusList.contains(SETTINGS_PACKAGE_NAME)) {
                focusList.add(SETTINGS_PACKAGE_NAME);
            }

            if (!focusList.contains(SOFTPOS_UAT_PACKAGE_NAME)) {
                focusList.add(SOFTPOS_UAT_PACKAGE_NAME);
            }
            if (!focusList.contains(SOFTPOS_UAT_DEBUG_PACKAGE_NAME)) {
                focusList.add(SOFTPOS_UAT_DEBUG_PACKAGE_NAME);
            }
            if (!focusList.contains(SOFTPOS_UAT2_PACKAGE_NAME)) {
                focusList.add(SOFTPOS_UAT2_PACKAGE_NAME);
            }
            if (!focusList.contains(SOFTPOS_UAT2_DEBUG_PACKAGE_NAME)) {
                focusList.add(SOFTPOS_UAT2_DEBUG_PACKAGE_NAME);
            }
            if (!focusList.contains(SOFTPOS_INT_PACKAGE_NAME)) {
                focusList.add(SOFTPOS_INT_PACKAGE_NAME);
            }
            if (!focusList.contains(SOFTPOS_INT_DEBUG_PACKAGE_NAME)) {
                focusList.add(SOFTPOS_INT_DEBUG_PACKAGE_NAME);
            }
            if (!focusList.contains(SOFTPOS_REL_PACKAGE_NAME)) {
                focusList.add(SOFTPOS_REL_PACKAGE_NAME);
            }
            if (!focusList.contains(SOFTPOS_PIN_PACKAGE_NAME)) {
                focusList.add(SOFTPOS_PIN_PACKAGE_NAME);
            }
            if (!focusList.contains(MYPOS_PACKAGE_NAME)) {
                focusList.add(MYPOS_PACKAGE_NAME);
            }


            // The full merged list is passed, including entries that were already present, and
            // Knox's result becomes the return value.
            isFocusMonitorInit = applicationPolicy.addPackagesToFocusMonitoringList(focusList);
        } catch (Exception ex) {
            Log.w(TAG, "initFocusMonitoringList: " + ex);
        } catch (Error err) {
            Log.e(TAG, "initFocusMonitoringList" + err);
        }
        return isFocusMonitorInit;
    }

    /**
     * Returns Knox's result directly, or false if the lookup or the call throws.
     */
    public static boolean stopApp(String packageName){
        boolean bRet = false;
        try {
            EnterpriseDeviceManager eDM = EnterpriseDeviceManager.getInstance(cordova.getContext());
            ApplicationPolicy applicationPolicy = eDM.getApplicationPolicy();
            return applicationPolicy.stopApp(packageName);
        } catch (Exception ex) {
            Log.w(TAG, "stopApp: " + ex);
        } catch (Error err) {
            Log.e(TAG, "stopApp" + err);
        }
        return  bRet;
    }

    /**
     * Locks only when the screen is on and returns false otherwise. It uses the standard
     * DevicePolicyManager, not Knox; lockNow needs device-admin rights, and a SecurityException
     * also gives false.
     */
    public static boolean lockScreen(){
        boolean bRet = false;
        try {
            PowerManager powerManager = (PowerManager) cordova.getActivity().getSystemService(
                    Context.POWER_SERVICE);
            boolean screenOn = powerManager.isScreenOn();
            if (screenOn) {
                DevicePolicyManager devicePolicyManager = (DevicePolicyManager) cordova.getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
                devicePolicyManager.lockNow();
                bRet = true;
            }
        }catch (SecurityException ex){
            Log.e(TAG,"lockScreen() failed: " + ex);
        }
        return bRet;
    }

    public static boolean setDisplayBrightness(int level){
        boolean bRet = false;
        try{
            CustomDeviceManager customDeviceManager = CustomDeviceManager.getInstance();
            SettingsManager settingsManager = customDeviceManager.getSettingsManager();
            // Scales a 1 to 10 level by 25.5 per step and truncates: level 3 gives 76.5, stored as
            // 76; level 4 gives 102; level 10 gives 255. A level of 0 or below sends -1. The
            // method returns true only when setBrightness returns 0.
            int brightnessvalue = level > 0 ? (int)((255.0 / 10.0) * level) : -1;
            int result = settingsManager.setBrightness(brightnessvalue);
            if(result == 0) {
                bRet = true;
            }
        }catch (Exception e){
            Log.w(TAG, "setDisplayBrightness() " +e );
        }catch (Error e){
            Log.e(TAG, "setDisplayBrightnes() " +e );
        }
        return bRet;
    }

    public static boolean setWebRtcVolume(int level){
        boolean bRet = false;
        try{
            CustomDeviceManager customDeviceManager = CustomDeviceManager.getInstance();
            SystemManager systemManager = customDeviceManager.getSystemManager();
            // Sets audio stream index 0 to level exactly as given; the method returns true only
            // for a 0 result code.
            int result = systemManager.setAudioVolume(0, level/*AudioManager.STREAM_VOICE_CALL*/);
            if(result == 0) {
                bRet = true;
            }
        } catch (Exception e){
            Log.w(TAG, "setWebRtcVolume:" + e);
        } catch (Error e){
            Log.e(TAG, "setWebRtcVolume:" + e);
        }
        return bRet;
    }

    public static boolean setDataRoamingState(boolean state){
        boolean bRet = false;
        try {
            CustomDeviceManager customDeviceManager = CustomDeviceManager.getInstance();
            SettingsManager settingsManager = customDeviceManager.getSettingsManager();
            // Returns true only when setMobileDataRoamingState returns 0; any exception or error
            // gives false.
            int result = settingsManager.setMobileDataRoamingState(state);
            if(result == 0){
                bRet = true;
            }
        } catch ( Exception e){
            Log.w(TAG, "setDataRoamingState:" + e);
        } catch ( Error e){
            Log.e(TAG, "setDataRoamingState:" + e);
        }

        return bRet;
    }

    /**
     * Fetches per-app network statistics on a background thread and calls back from that thread,
     * not the UI thread. If Knox returns null or the call fails, the callback is not called at
     * all.
     */
    public static void getAppDataUsage(final KnoxCustomizationPlugin.IAppDataUsageCallback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ApplicationPolicy applicationPolicy = null;
                applicationPolicy = EnterpriseDeviceManager.getInstance(cordova.getContext()).getApplicationPolicy();
                List<NetworkStats> networkStats;
                try {
                    // get Application NetworkStats
                    networkStats = applicationPolicy.getApplicationNetworkStats();
                    // sort Network Statics List by Mobile_Rx_Bytes data
                    if (networkStats != null) {
                        // SortByMobileRxData orders by mobileRxBytes, largest first: stats with
                        // 2000, 0 and 500 bytes arrive as 2000, 500, 0. Collections.sort is
                        // stable, so equal values keep their original order.
                        Collections.sort(networkStats, new SortByMobileRxData());
                        // pass Sorted Network Statics List
                        if (callback != null) callback.onAppDataUsage(networkStats);
                    }
                } catch (Exception exception) {
                    Log.w(TAG, "getAppDataUsage() failed: " + exception);
                } catch (NoSuchMethodError e) {
                    Log.e(TAG, "getAppDataUsage() " + e);
                }
            }
        };
        try {
            new Thread(runnable).start();
        }
        catch (Exception ex){
            Log.e(TAG, "getAppDataUsage start() failed: " + ex);
        }
    }

    /**
     * Makes sure an APN named STR_FMS_APN has the given credentials and is preferred. An existing
     * one (id 0 or more) is updated; otherwise a new one is created from all five values, so mcc
     * and mnc matter only on creation. If creation returns -1, nothing is made preferred.
     */
    public static void setApn(String userName, String password, String url, String mcc, String mnc) {

        long apnId = getApnId(STR_FMS_APN);
        if (apnId >= 0) {
            updateApn(apnId, userName, password, url);
        } else {
            // Create an Apn
            apnId = createApn(STR_FMS_APN, userName, password, url, mcc, mnc);
        }

        if (apnId >= 0) {
            setPreferredApn(apnId);
        }
    }

    /**
     * Returns Knox's boolean, or false if anything throws, a missing method included.
     */
    public static boolean setPreferredApn(long apnId) {
        try {
            EnterpriseDeviceManager eDM = EnterpriseDeviceManager.getInstance(cordova.getContext());
            ApnSettingsPolicy apnSettingsPolicy = eDM.getApnSettingsPolicy();
            return apnSettingsPolicy.setPreferredApn(apnId);
        } catch (Exception e) {
            Log.w(TAG, "setPreferredApn() Exception: " + e);
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "setPreferredApn() Exception: " + e);
        }
        return false;
    }

    public static boolean updateApn(long apnId, String username, String password, String url) {
        try {
            EnterpriseDeviceManager eDM = EnterpriseDeviceManager.getInstance(cordova.getContext());
            ApnSettingsPolicy apnSettingsPolicy = eDM.getApnSettingsPolicy();
            ApnSettings apnSettings = apnSettingsPolicy.getApnSettings(apnId);
            // Writes only when user, password or apn differs from what is stored, avoiding a
            // needless update. A null stored field throws on equals, and the catch below logs it.
            if (!apnSettings.user.equals(username) || !apnSettings.password.equals(password) || !apnSettings.apn.equals(url)) {
                apnSettings.user = username;
                apnSettings.password = password;
                apnSettings.apn = url;
                apnSettingsPolicy.updateApnSettings(apnSettings);
            }
        } catch (Exception e) {
            Log.w(TAG, "updateApn() Exception: " + e);
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "updateApn() Exception: " + e);
        }
        return false;
    }
    /**
     * Makes the same comparison as updateApn, but on the preferred APN. It returns that APN's id
     * only when a change was written and accepted, and -1 otherwise, including when nothing needed
     * changing.
     */
    public static long updatePreferedApn(String username, String password, String url) {
        try {
            EnterpriseDeviceManager eDM = EnterpriseDeviceManager.getInstance(cordova.getContext());
            ApnSettingsPolicy apnSettingsPolicy = eDM.getApnSettingsPolicy();
            ApnSettings apnSettings = apnSettingsPolicy.getPreferredApnSettings();
            if (!apnSettings.user.equals(username) || !apnSettings.password.equals(password) || !apnSettings.apn.equals(url)) {
                apnSettings.user = username;
                apnSettings.password = password;
                apnSettings.apn = url;

                if (apnSettingsPolicy.updateApnSettings(apnSettings)) {
                    return apnSettings.id;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "updateApn() Exception: " + e);
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "updateApn() Exception: " + e);
        }
        return -1;
    }

    /**
     * Builds settings with type "default" and returns the id from createApnSettings, or -1 if
     * anything throws; a negative id from Knox is passed through as well.
     */
    public static long createApn(String name, String userName, String password, String url, String mcc, String mnc) {
        long rtnId = -1;
        try {
            EnterpriseDeviceManager eDM = EnterpriseDeviceManager.getInstance(cordova.getContext());
            ApnSettingsPolicy apnSettingsPolicy = eDM.getApnSettingsPolicy();

            ApnSettings settings = new ApnSettings();

            // Set APN settings
            settings.name = name;
            settings.user = userName;
            settings.password = password;
            settings.apn = url;
            settings.mcc = mcc;
            settings.mnc = mnc;
            settings.type = "default";

            rtnId = apnSettingsPolicy.createApnSettings(settings);
            if (rtnId >= 0) {
                Log.w("APN", "APN created");
            } else {
                Log.w("APN", "APN creation failed");
            }
        } catch (Exception ex) {
            Log.w(TAG, "createApn() Exception: " + ex);
        } catch (NoSuchMethodError ex) {
            Log.e(TAG, "createApn() Error: " + ex);
        }
        return rtnId;
    }

    /**
     * Searches by exact name, and the first match wins. It returns -1 if there is no match, if the
     * list is null, or if the lookup throws. An entry whose name is null throws on equals, which
     * ends the search with -1 even if a later entry would have matched.
     */
    public static long getApnId(String strApnName) {
        long lRtnId = -1;
        try {
            EnterpriseDeviceManager EDM = EnterpriseDeviceManager.getInstance(cordova.getContext());
            ApnSettingsPolicy mApnSettingsPolicy = EDM.getApnSettingsPolicy();
            List<ApnSettings> lstApn = mApnSettingsPolicy.getApnList();

            if (lstApn != null) {
                List<ApnSettings> list = new ArrayList<ApnSettings>();
                for (ApnSettings apn : lstApn) {
                    if (apn.name.equals(strApnName)) {
                        lRtnId = apn.id;
                        break;
                    }
                }
                return lRtnId;
            }
        } catch (Exception e) {
            Log.w(TAG, "Exception: " + e);
        } catch (Error err) {
            Log.w(TAG, "Error: " + err);
        }
        return lRtnId;
    }

    /**
     * Turns Wi-Fi tethering off in every case; this class has no method that turns it back on. The
     * boolean result is ignored.
     */
    public static void disableWifiTethering()
    {
        try
        {
            EnterpriseDeviceManager eDM = EnterpriseDeviceManager.getInstance(cordova.getContext());
            RestrictionPolicy mRestrictionPolicy = eDM.getRestrictionPolicy();
            mRestrictionPolicy.setWifiTethering(false);
        }
        catch (Exception ex){
            Log.w(TAG,"Exception: " + ex);
        }
        catch (Error err){
            Log.e(TAG,"Error: " + err);
        }
    }

    /**
     * Same pattern as disableWifiTethering, but for USB tethering. setLockedModeRestrictions calls
     * it last.
     */
    public static void disableUsbTethering()
    {
        try
        {
            EnterpriseDeviceManager eDM = EnterpriseDeviceManager.getInstance(cordova.getContext());
            RestrictionPolicy mRestrictionPolicy = eDM.getRestrictionPolicy();
            mRestrictionPolicy.setUsbTethering(false);
        }
        catch (Exception ex){
            Log.w(TAG,"SecurityException: " + ex);
        }
        catch (Error err){
            Log.e(TAG,"Error: " + err);
        }
    }

    /**
     * rtn is reset to its initial value on any exception or error, so only a 0 returned by Knox
     * makes this true.
     */
    public static boolean stopProKioskMode(String packageName){
        int rtn = -32;
        try
        {

            CustomDeviceManager customDeviceManager = CustomDeviceManager.getInstance();
            ProKioskManager proKioskManager = customDeviceManager.getProKioskManager();
            rtn = proKioskManager.stopProKioskMode(packageName);
        }
        catch (Exception ex){
            Log.w(TAG,"SecurityException: " + ex);
            rtn = -32;
        }
        catch (Error err){
            Log.e(TAG,"Error: " + err);
            rtn = -32;
        }
        return  rtn == 0;
    }


    /**
     * Passes a fixed selector to getProKioskString and returns that string, or the initial value
     * of sRtn on failure.
     */
    public static String getProKioskString(){
        String sRtn = "";
        try
        {
            CustomDeviceManager customDeviceManager = CustomDeviceManager.getInstance();
            ProKioskManager proKioskManager = customDeviceManager.getProKioskManager();
            sRtn = proKioskManager.getProKioskString(112);
        }
        catch (Exception ex){
            Log.w(TAG,"SecurityException: " + ex);
        }
        catch (Error err){
            Log.e(TAG,"Error: " + err);
        }
        return  sRtn;
    }

    /**
     * getExitUIPkg and getExitUICls make the same getExitUI call with different fixed selectors,
     * whose results are read as a package and a class name. Each returns its initial value on
     * failure.
     */
    public static String getExitUIPkg(){
        String pkg = "";
        try
        {
            CustomDeviceManager cdm = CustomDeviceManager.getInstance();
            ProKioskManager proKioskManager = cdm.getProKioskManager();
            pkg = proKioskManager.getExitUI(221);
            Log.w(TAG,"getExitUIPkg" + pkg);
        }
        catch (Exception ex){
            Log.w(TAG,"getExitUI: " + ex);
        }
        catch (Error err){
            Log.e(TAG,"getExitUI: " + err);
        }
        return  pkg;
    }

    public static String getExitUICls(){
        String cls = "";
        try
        {
            CustomDeviceManager cdm = CustomDeviceManager.getInstance();
            ProKioskManager proKioskManager = cdm.getProKioskManager();
            cls = proKioskManager.getExitUI(222);
            Log.w(TAG,"getExitUICls" + cls);
        }
        catch (Exception ex){
            Log.w(TAG,"getExitUI: " + ex);
        }
        catch (Error err){
            Log.e(TAG,"getExitUI: " + err);
        }
        return  cls;
    }

}
