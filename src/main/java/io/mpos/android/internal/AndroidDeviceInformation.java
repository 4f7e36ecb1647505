/*
 * Gathers device facts for the platform layer in the constructor, from Android secure settings,
 * Build constants and the given context. Most getters then return these stored values unchanged.
 * isFileCacheRequired always returns true, while supportsTls12 and getISO8601DateFormat are worked
 * out on each call.
 */
package io.mpos.android.internal;

import android.os.Build;
import android.provider.Settings;

import com.couchbase.lite.Context;

import io.mpos.platform.DeviceInformation;
import io.mpos.platform.SdkInformation;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AndroidDeviceInformation implements DeviceInformation {

    private DeviceInformation.OperatingSystem operatingSystem = OperatingSystem.ANDROID;
    private String deviceIdentifier;
    private String version;
    private Locale locale;
    private File cacheDirectory;
    private Context couchbaseContext;
    private SdkInformation sdkInformation;
    private String manufacturer;
    private String deviceName;

    public AndroidDeviceInformation(android.content.Context androidContext) {
        // ANDROID_ID can come back null, so a fixed placeholder string is used instead, and
        // getDeviceIdentifier never returns null.
        this.deviceIdentifier = Settings.Secure.getString(androidContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        if (this.deviceIdentifier == null) {
            this.deviceIdentifier = "NoAndroidId";
        }

        this.version = android.os.Build.VERSION.RELEASE;

        // The locale is read once at construction, so a later change to the device configuration
        // is not seen through getLocale.
        locale = androidContext.getResources().getConfiguration().locale;

        cacheDirectory = androidContext.getCacheDir();

        sdkInformation = new AndroidSdkInformation();

        manufacturer = Build.MANUFACTURER;

        deviceName = Build.PRODUCT;

        // Database files therefore live in a subfolder of the app's files directory, not directly
        // in it.
        couchbaseContext = new AndroidCouchbaseContext(androidContext);
    }

    @Override
    public String getDeviceIdentifier() {
        return this.deviceIdentifier;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    @Override
    public boolean isFileCacheRequired() {
        return true;
    }

    @Override
    public String getVersion() {
        return this.version;
    }

    @Override
    public boolean supportsTls12() {
        // JELLY_BEAN is API level 16, so this returns true on API 16 and above and false below.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    @Override
    public DeviceInformation.OperatingSystem getOperatingSystem() {
        return this.operatingSystem;
    }

    @Override
    public String getManufacturer() {
        return manufacturer;
    }

    @Override
    public String getDeviceName() {
        return this.deviceName;
    }

    @Override
    public File getCacheDirectory() {
        return this.cacheDirectory;
    }

    @Override
    public Context getCouchbaseContext() {
        return this.couchbaseContext;
    }

    @Override
    public DateFormat getISO8601DateFormat() {
        // A new formatter is built on each call, so callers never share an instance;
        // SimpleDateFormat is not thread-safe. Locale.US keeps the digits and fields independent
        // of the device locale.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);
    }

    @Override
    public SdkInformation getSdkInformation() {
        return this.sdkInformation;
    }
}
