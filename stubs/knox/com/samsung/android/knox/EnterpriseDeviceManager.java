// Stand-in for com.samsung.android.knox.EnterpriseDeviceManager of the Samsung Knox SDK (knoxsdk.jar, not
// served): the entry to the device's Knox policy service. Only the members the app calls. The policies keep
// their state in memory, one set per application (a new application starts a fresh device state), and refuse
// every call with a SecurityException while the app is not an active device admin (AdminCheck).
package com.samsung.android.knox;

import android.content.Context;

import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.browser.BrowserPolicy;
import com.samsung.android.knox.deviceinfo.DeviceInventory;
import com.samsung.android.knox.devicesecurity.PasswordPolicy;
import com.samsung.android.knox.net.apn.ApnSettingsPolicy;
import com.samsung.android.knox.net.firewall.Firewall;
import com.samsung.android.knox.restriction.PhoneRestrictionPolicy;
import com.samsung.android.knox.restriction.RestrictionPolicy;

public class EnterpriseDeviceManager {

    /** The Knox API level of the SDK this stand-in follows (Knox 3.7). */
    private static final int KNOX_API_LEVEL = 33;

    private static EnterpriseDeviceManager instance;

    private final Context context;
    private final ApplicationPolicy applicationPolicy;
    private final RestrictionPolicy restrictionPolicy;
    private final PhoneRestrictionPolicy phoneRestrictionPolicy;
    private final ApnSettingsPolicy apnSettingsPolicy;
    private final Firewall firewall;
    private final PasswordPolicy passwordPolicy;
    private final BrowserPolicy browserPolicy;
    private final DeviceInventory deviceInventory;

    private EnterpriseDeviceManager(Context context) {
        this.context = context;
        applicationPolicy = new ApplicationPolicy(context);
        restrictionPolicy = new RestrictionPolicy(context);
        phoneRestrictionPolicy = new PhoneRestrictionPolicy(context);
        apnSettingsPolicy = new ApnSettingsPolicy(context);
        firewall = new Firewall(context);
        passwordPolicy = new PasswordPolicy(context);
        browserPolicy = new BrowserPolicy(context);
        deviceInventory = new DeviceInventory(context);
    }

    public static synchronized EnterpriseDeviceManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new EnterpriseDeviceManager(app);
        }
        return instance;
    }

    /**
     * Fixed in this stub; the Knox SDK returns the API level of the device it runs on.
     */
    public static int getAPILevel() {
        return KNOX_API_LEVEL;
    }

    public ApplicationPolicy getApplicationPolicy() {
        return applicationPolicy;
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return restrictionPolicy;
    }

    public PhoneRestrictionPolicy getPhoneRestrictionPolicy() {
        return phoneRestrictionPolicy;
    }

    public ApnSettingsPolicy getApnSettingsPolicy() {
        return apnSettingsPolicy;
    }

    public Firewall getFirewall() {
        return firewall;
    }

    public PasswordPolicy getPasswordPolicy() {
        return passwordPolicy;
    }

    public BrowserPolicy getBrowserPolicy() {
        return browserPolicy;
    }

    public DeviceInventory getDeviceInventory() {
        return deviceInventory;
    }
}
