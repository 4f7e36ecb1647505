/*
 * Value holder that pairs challenge data with a KSN string. Both fields are mutable and may be
 * null, and equals and hashCode cover both. The data can be set as text directly, or from raw
 * bytes through setAndEncodeData, which stores trimmed Base64 text.
 */
package io.mpos.shared.accessories;

import io.mpos.shared.helper.Helper;

/**
 * authentication challenge data together with its KSN
 */
public class AuthenticationChallenge {

    public AuthenticationChallenge() {}

    public AuthenticationChallenge(String data, String ksn) {
        mData = data;
        mKSN = ksn;
    }

    /**
     * Package-private, so other classes in this package can read and write the fields without the
     * setters.
     */
    String mData;
    String mKSN;

    public String getData() {
        return mData;
    }

    public String getKsn() {
        return mKSN;
    }

    public void setAndEncodeData(byte[] data) {
        // Trimming strips leading and trailing whitespace from the encoded text, so the stored
        // string contains only the Base64 characters.
        mData = Helper.encodeBase64(data).trim();
    }

    public void setData(String data) {
        this.mData = data;
    }

    public void setKsn(String mKSN) {
        this.mKSN = mKSN;
    }

    @Override
    public String toString() {
        return "AuthenticationChallenge{" +
                "mData='" + mData + '\'' +
                ", mKSN='" + mKSN + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AuthenticationChallenge)) {
            return false;
        }

        AuthenticationChallenge that = (AuthenticationChallenge) o;

        if (mData != null ? !mData.equals(that.mData) : that.mData != null) {
            return false;
        }
        if (mKSN != null ? !mKSN.equals(that.mKSN) : that.mKSN != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = mData != null ? mData.hashCode() : 0;
        // A null field counts as 0, so a challenge with both fields null hashes to 0.
        result = 31 * result + (mKSN != null ? mKSN.hashCode() : 0);
        return result;
    }
}
