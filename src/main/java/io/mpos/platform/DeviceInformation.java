/*
 * Describes the host device to the SDK: its operating system, version, name, manufacturer,
 * identifier, locale, an ISO 8601 date format, a Couchbase Lite context and SDK details.
 */
package io.mpos.platform;

import com.couchbase.lite.Context;

import java.text.DateFormat;
import java.util.Locale;

public interface DeviceInformation {
    enum OperatingSystem {
        ANDROID("Android"),
        WINDOWS("Windows"),
        LINUX("Linux"),
        OSX("Mac OS X"),
        GENERIC("Generic");

        private final String mOsName;

        OperatingSystem(String osName) {
            mOsName = osName;
        }

        /**
         * Compares against the display name exactly and with case, so only a string like "Mac OS
         * X" matches OSX; null gives false.
         */
        public boolean equalsName(String otherName) {
            return otherName != null && mOsName.equals(otherName);
        }

        @Override
        public String toString() {
            // Returns the display name rather than the constant name.
            return this.mOsName;
        }
    }

    String getVersion();

    String getDeviceName();

    String getManufacturer();

    OperatingSystem getOperatingSystem();

    DateFormat getISO8601DateFormat();

    Locale getLocale();

    String getDeviceIdentifier();

    Context getCouchbaseContext();

    SdkInformation getSdkInformation();
}
