/*
 * Holds the identifying strings of an accessory (serial number, OS version, software version,
 * readable type) plus an AccessoryType, with setters so later readings can fill it in.
 * mergeWithAccessoryDetails folds a newer reading into an existing instance field by field,
 * keeping old values where the new one is null. Equality, hash code and toString cover only the
 * four strings; the AccessoryType is left out of all three.
 */
package io.mpos.shared.accessories;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;

public class DefaultAccessoryDetails implements AccessoryDetails {

    private String mSerialNumber;
    private String mOsVersion;
    private String mSoftwareVersion;
    private String mType;

    private AccessoryType mAccessoryType;

    public DefaultAccessoryDetails(String serialNumber, String osVersion, String softwareVersion, String type) {
        mSerialNumber = serialNumber;
        mOsVersion = osVersion;
        mSoftwareVersion = softwareVersion;
        mType = type;
    }

    /**
     * Copies all five fields, including the AccessoryType, from another instance. The argument
     * must be a DefaultAccessoryDetails: any other AccessoryDetails implementation throws
     * ClassCastException, and null throws NullPointerException.
     */
    public DefaultAccessoryDetails(AccessoryDetails accessoryDetails) {
        mSerialNumber = ((DefaultAccessoryDetails) accessoryDetails).getSerialNumber();
        mOsVersion = ((DefaultAccessoryDetails) accessoryDetails).getOsVersion();
        mSoftwareVersion = ((DefaultAccessoryDetails) accessoryDetails).getSoftwareVersion();
        mType = ((DefaultAccessoryDetails) accessoryDetails).getType();
        mAccessoryType = ((DefaultAccessoryDetails) accessoryDetails).getAccessoryType();
    }

    /**
     * Compares the four strings with null-safe equality, so two nulls match, and requires the
     * exact same runtime class, so a subclass instance never equals this class. The AccessoryType
     * is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DefaultAccessoryDetails that = (DefaultAccessoryDetails) o;

        if (mOsVersion != null ? !mOsVersion.equals(that.mOsVersion) : that.mOsVersion != null) return false;
        if (mSerialNumber != null ? !mSerialNumber.equals(that.mSerialNumber) : that.mSerialNumber != null)
            return false;
        if (mSoftwareVersion != null ? !mSoftwareVersion.equals(that.mSoftwareVersion) : that.mSoftwareVersion != null)
            return false;
        if (mType != null ? !mType.equals(that.mType) : that.mType != null) return false;

        return true;
    }

    @Override
    public AccessoryType getAccessoryType() {
        return mAccessoryType;
    }

    @Override
    public String getOsVersion() {
        return mOsVersion;
    }

    @Override
    public String getSerialNumber() {
        return mSerialNumber;
    }

    @Override
    public String getSoftwareVersion() {
        return mSoftwareVersion;
    }

    /**
     * @return a readable identifier (type) of the accessory.
     */
    @Override
    public String getType() {
        return mType;
    }

    /**
     * Combines the same four strings as equals with the usual 31 multiplier, which keeps it
     * consistent with equals; each null field adds 0, so an instance with all four strings null
     * hashes to 0.
     */
    @Override
    public int hashCode() {
        int result = mSerialNumber != null ? mSerialNumber.hashCode() : 0;
        result = 31 * result + (mOsVersion != null ? mOsVersion.hashCode() : 0);
        result = 31 * result + (mSoftwareVersion != null ? mSoftwareVersion.hashCode() : 0);
        result = 31 * result + (mType != null ? mType.hashCode() : 0);
        return result;
    }

    /**
     * Overwrites only the fields that are non-null in newDetails. Example: current serial "A1" and
     * type "X", new serial null and type "Y" gives serial "A1" and type "Y". A null argument
     * leaves this instance unchanged.
     */
    public void mergeWithAccessoryDetails(DefaultAccessoryDetails newDetails) {
        if (newDetails == null) {
            return;
        }
        if (newDetails.getAccessoryType() != null) {
            setAccessoryType(newDetails.getAccessoryType());
        }
        if (newDetails.getType() != null) {
            setType(newDetails.getType());
        }
        if (newDetails.getSerialNumber() != null) {
            setSerialNumber(newDetails.getSerialNumber());
        }
        if (newDetails.getSoftwareVersion() != null) {
            setSoftwareVersion(newDetails.getSoftwareVersion());
        }
        if (newDetails.getOsVersion() != null) {
            setOsVersion(newDetails.getOsVersion());
        }
    }

    public void setAccessoryType(AccessoryType accessoryType) {
        mAccessoryType = accessoryType;
    }

    public void setOsVersion(String osVersion) {
        this.mOsVersion = osVersion;
    }

    public void setSerialNumber(String serialNr) {
        mSerialNumber = serialNr;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.mSoftwareVersion = softwareVersion;
    }

    public void setType(String type) {
        mType = type;
    }

    @Override
    public String toString() {
        return "DefaultAccessoryDetails{" +
                "mSerialNumber='" + mSerialNumber + '\'' +
                ", mOsVersion='" + mOsVersion + '\'' +
                ", mSoftwareVersion='" + mSoftwareVersion + '\'' +
                ", mType='" + mType + '\'' +
                '}';
    }
}
