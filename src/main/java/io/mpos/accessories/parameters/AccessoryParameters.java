/*
 * Holds the settings used to set up a payment accessory connection: the family, the connection
 * type, display idle text, locale and keep-alive, plus the fields of the one transport chosen.
 * Instances are made only through constructors that take a transport-specific builder. Builder
 * fixes the family, then hands off to that builder. Each constructor sets its own fixed connection
 * type and copies only the fields relevant to its transport. Everything else keeps Java defaults:
 * null, false or 0. Equality and hashing cover every field except the keep-alive flag.
 */
package io.mpos.accessories.parameters;

import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.accessories.AccessoryFamily;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Locale;

public class AccessoryParameters implements Serializable {
    private AccessoryConnectionType mAccessoryConnectionType;
    private AccessoryFamily mAccessoryFamily;
    private String[] mIdleText;
    private Locale mLocale;
    /**
     * Never copied by the integrated constructor, so it stays false for integrated parameters.
     */
    private boolean mKeepAlive;
    /**
     * This and the address prefix are set only by the Bluetooth constructor and are null for every
     * other transport.
     */
    private String mBluetoothNamePrefix;
    private String mBluetoothAddressPrefix;
    /**
     * This and the secondary name are set only by the serial-port constructor.
     */
    private String mSerialPortName;
    private String mSerialPortSecondaryName;
    private String mTcpRemote;
    /**
     * Stays 0 unless the TCP constructor set it.
     */
    private int mTcpPort;

    /**
     * Private, so an instance cannot be created without one of the builder-taking constructors.
     */
    private AccessoryParameters() {

    }

    /**
     * Bluetooth settings map to EXTERNAL_ACCESSORY. Serial and TCP fields stay null, and the port
     * stays 0.
     */
    AccessoryParameters(BluetoothBuilder builder) {
        this.mAccessoryFamily = builder.accessoryFamily;
        this.mAccessoryConnectionType = AccessoryConnectionType.EXTERNAL_ACCESSORY;
        this.mIdleText = builder.idleText;
        this.mLocale = builder.locale;
        this.mKeepAlive = builder.keepAlive;
        this.mBluetoothAddressPrefix = builder.bluetoothAddressPrefix;
        this.mBluetoothNamePrefix = builder.bluetoothNamePrefix;
    }

    /**
     * Public, unlike the other constructors. It copies only family, idle text and locale, and sets
     * the type to INTEGRATED.
     */
    public AccessoryParameters(IntegratedBuilder builder) {
        this.mAccessoryFamily = builder.accessoryFamily;
        this.mAccessoryConnectionType = AccessoryConnectionType.INTEGRATED;
        this.mIdleText = builder.idleText;
        this.mLocale = builder.locale;
    }

    /**
     * Ignores whatever family the builder holds and always uses MOCK with connection type UNKNOWN.
     */
    AccessoryParameters(MockBuilder builder) {
        this.mAccessoryFamily = AccessoryFamily.MOCK;
        this.mAccessoryConnectionType = AccessoryConnectionType.UNKNOWN;
        this.mIdleText = builder.idleText;
        this.mLocale = builder.locale;
        this.mKeepAlive = builder.keepAlive;

    }

    /**
     * Copies both the primary and the secondary serial port name. Bluetooth and TCP fields remain
     * unset.
     */
    AccessoryParameters(SerialPortBuilder builder) {

        this.mAccessoryFamily = builder.accessoryFamily;
        this.mAccessoryConnectionType = AccessoryConnectionType.SERIAL_PORT;
        this.mIdleText = builder.idleText;
        this.mLocale = builder.locale;
        this.mKeepAlive = builder.keepAlive;

        this.mSerialPortName = builder.serialPortName;
        this.mSerialPortSecondaryName = builder.secondaryPortName;
    }

    AccessoryParameters(TcpBuilder builder) {
        this.mAccessoryFamily = builder.accessoryFamily;
        this.mAccessoryConnectionType = AccessoryConnectionType.TCP;
        this.mIdleText = builder.idleText;
        this.mLocale = builder.locale;
        this.mKeepAlive = builder.keepAlive;

        this.mTcpRemote = builder.remote;
        this.mTcpPort = builder.port;
    }

    /**
     * The getClass comparison means a subclass instance never equals a plain AccessoryParameters.
     * Idle text is compared element by element, and two instances differing only in keep-alive
     * compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AccessoryParameters that = (AccessoryParameters) o;

        if (mTcpPort != that.mTcpPort) return false;
        if (mAccessoryConnectionType != that.mAccessoryConnectionType) return false;
        if (mAccessoryFamily != that.mAccessoryFamily) return false;
        // Arrays.equals treats two null arrays as equal and compares non-null arrays by content,
        // not by reference.
        if (!Arrays.equals(mIdleText, that.mIdleText)) return false;
        if (mLocale != null ? !mLocale.equals(that.mLocale) : that.mLocale != null) return false;
        if (mBluetoothNamePrefix != null ? !mBluetoothNamePrefix.equals(that.mBluetoothNamePrefix) : that.mBluetoothNamePrefix != null)
            return false;
        if (mBluetoothAddressPrefix != null ? !mBluetoothAddressPrefix.equals(that.mBluetoothAddressPrefix) : that.mBluetoothAddressPrefix != null)
            return false;
        if (mSerialPortName != null ? !mSerialPortName.equals(that.mSerialPortName) : that.mSerialPortName != null)
            return false;
        if (mSerialPortSecondaryName != null ? !mSerialPortSecondaryName.equals(that.mSerialPortSecondaryName) : that.mSerialPortSecondaryName != null)
            return false;
        return mTcpRemote != null ? mTcpRemote.equals(that.mTcpRemote) : that.mTcpRemote == null;
    }

    @Override
    public int hashCode() {
        // Folds the same fields as equals with the factor 31, counting a null field as 0. Objects
        // that are equal therefore always get the same hash. For example, with every field null
        // and port 0, the result is 0.
        int result = mAccessoryConnectionType != null ? mAccessoryConnectionType.hashCode() : 0;
        result = 31 * result + (mAccessoryFamily != null ? mAccessoryFamily.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(mIdleText);
        result = 31 * result + (mLocale != null ? mLocale.hashCode() : 0);
        result = 31 * result + (mBluetoothNamePrefix != null ? mBluetoothNamePrefix.hashCode() : 0);
        result = 31 * result + (mBluetoothAddressPrefix != null ? mBluetoothAddressPrefix.hashCode() : 0);
        result = 31 * result + (mSerialPortName != null ? mSerialPortName.hashCode() : 0);
        result = 31 * result + (mSerialPortSecondaryName != null ? mSerialPortSecondaryName.hashCode() : 0);
        result = 31 * result + (mTcpRemote != null ? mTcpRemote.hashCode() : 0);
        result = 31 * result + mTcpPort;
        return result;
    }

    public AccessoryConnectionType getAccessoryConnectionType() {
        return mAccessoryConnectionType;
    }

    public AccessoryFamily getAccessoryFamily() {
        return mAccessoryFamily;
    }

    public String getBluetoothAddressPrefix() {
        return mBluetoothAddressPrefix;
    }

    public String getBluetoothNamePrefix() {
        return mBluetoothNamePrefix;
    }

    /**
     * Returns the stored array itself, so changes made through it by a caller alter this object
     * and its hash.
     */
    public String[] getIdleText() {
        return mIdleText;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public String getSerialPortName() {
        return mSerialPortName;
    }

    public String getSerialPortSecondaryName() {
        return mSerialPortSecondaryName;
    }

    public int getTcpPort() {
        return mTcpPort;
    }

    public String getTcpRemote() {
        return mTcpRemote;
    }

    public boolean isKeepAlive() {
        return mKeepAlive;
    }

    @Override
    public String toString() {
        // Idle text is printed through Arrays.toString so its contents show. String fields are
        // wrapped in single quotes, so null prints as 'null'.
        return "AccessoryParameters{" +
                "mAccessoryConnectionType=" + mAccessoryConnectionType +
                ", mAccessoryFamily=" + mAccessoryFamily +
                ", mIdleText=" + Arrays.toString(mIdleText) +
                ", mLocale=" + mLocale +
                ", mKeepAlive=" + mKeepAlive +
                ", mBluetoothNamePrefix='" + mBluetoothNamePrefix + '\'' +
                ", mBluetoothAddressPrefix='" + mBluetoothAddressPrefix + '\'' +
                ", mSerialPortName='" + mSerialPortName + '\'' +
                ", mSerialPortSecondaryName='" + mSerialPortSecondaryName + '\'' +
                ", mTcpRemote='" + mTcpRemote + '\'' +
                ", mTcpPort=" + mTcpPort +
                '}';
    }

    /**
     * Entry point for building parameters. It fixes the family once, and each method returns a new
     * transport-specific builder carrying that family. It does not check for a null family itself.
     */
    public static class Builder {
        private AccessoryFamily accessoryFamily;
        public Builder(AccessoryFamily accessoryFamily) {
            this.accessoryFamily = accessoryFamily;
        }

        public BluetoothBuilder bluetooth() {
            return new BluetoothBuilder(accessoryFamily);
        }

        public IntegratedBuilder integrated() {
            return new IntegratedBuilder(accessoryFamily);
        }

        public MockBuilder mocked() {
            return new MockBuilder(accessoryFamily);
        }

        public SerialPortBuilder serialPort(String serialPortName) {
            return new SerialPortBuilder(accessoryFamily, serialPortName);
        }

        public TcpBuilder tcp(String remote, int port) {
            return new TcpBuilder(accessoryFamily, remote, port);
        }
    }
}
