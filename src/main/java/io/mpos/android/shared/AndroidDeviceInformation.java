/*
 * Gathers device facts once, in the constructor, and hands them out unchanged through the
 * DeviceInformation getters. The device identifier is resolved in order: a UUID already saved in
 * private shared preferences, then the system ANDROID_ID, and only if both are null a new random
 * UUID that is saved and read back. An ANDROID_ID result is used directly and never written to
 * preferences. Locale, OS release, manufacturer and product are snapshots, so later configuration
 * changes are not reflected. Only the date format is built anew on each call.
 */
package io.mpos.android.shared;

import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.couchbase.lite.Context;
import com.couchbase.lite.android.AndroidContext;

import io.mpos.android.core.obfuscated.BuildSdkInformation;
import io.mpos.platform.DeviceInformation;
import io.mpos.platform.SdkInformation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

public class AndroidDeviceInformation implements DeviceInformation {

    private static final String PREFERENCES_UUID_PREFNAME = "uuid_shared_preferences";
    private static final String PREFERENCES_UUID_KEY = "uuid";

    /**
     * Fixed value; no instance ever reports another operating system.
     */
    private OperatingSystem operatingSystem = OperatingSystem.ANDROID;

    private String deviceIdentifier;

    private String deviceName;

    private String version;

    private Locale locale;

    private String manufacturer;

    private SdkInformation sdkInformation;

    private Context couchbaseContext;

    public AndroidDeviceInformation(android.content.Context context, AndroidContext androidContext) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_UUID_PREFNAME, android.content.Context.MODE_PRIVATE);
        // A previously saved UUID wins over ANDROID_ID, so an identifier generated once stays
        // stable across restarts.
        deviceIdentifier = preferences.getString(PREFERENCES_UUID_KEY, null);
        if (deviceIdentifier == null) {
            deviceIdentifier = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Reached only when there is no saved UUID and ANDROID_ID returned null.
        if (deviceIdentifier == null) {
            // commit() writes synchronously, so the getString right after it returns the UUID just
            // stored rather than null.
            preferences.edit().putString(PREFERENCES_UUID_KEY, UUID.randomUUID().toString()).commit();
            deviceIdentifier = preferences.getString(PREFERENCES_UUID_KEY, null);
        }
        this.version = Build.VERSION.RELEASE;
        // Captured once here, so a locale change after construction does not show up in
        // getLocale().
        this.locale = context.getResources().getConfiguration().locale;

        this.sdkInformation = new BuildSdkInformation();

        this.manufacturer = Build.MANUFACTURER;
        // The device name is the build's product string, not a user-facing device name.
        this.deviceName = Build.PRODUCT;

        // The AndroidContext is kept under the Couchbase Context interface type that
        // getCouchbaseContext() returns.
        this.couchbaseContext = androidContext;
    }

    @Override
    public Context getCouchbaseContext() {
        return couchbaseContext;
    }

    @Override
    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    @Override
    public DateFormat getISO8601DateFormat() {
        // A new SimpleDateFormat is returned on each call because that class is not thread-safe;
        // "ZZZZZ" gives an offset such as "+01:00" using the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    @Override
    public OperatingSystem getOperatingSystem() {
        return operatingSystem;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public SdkInformation getSdkInformation() {
        return sdkInformation;
    }

    @Override
    public String getManufacturer() {
        return manufacturer;
    }
}
