/*
 * Immutable value object holding a name, version, hash and signature string, any of which may be
 * null. equals and hashCode both cover all four fields null-safely, so items can act as set or map
 * keys and match by content.
 */
package io.mpos.shared.workflows.accessory;

public class ConfigurationItem {

    private final String mName;

    private final String mVersion;

    private final String mHash;

    private final String mSignature;

    public ConfigurationItem(String name, String version, String hash,
                             String signature) {
        mName = name;
        mVersion = version;
        mHash = hash;
        mSignature = signature;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof ConfigurationItem)) {
            return false;
        }
        ConfigurationItem other = (ConfigurationItem) o;

        // Each field comparison treats two nulls as equal and a null against a non-null as
        // different; the instanceof test above also lets subclass instances compare equal.
        if (mName == null ? other.mName != null : !mName.equals(other.mName)) {
            return false;
        }
        if (mVersion == null ? other.mVersion != null : !mVersion.equals(other.mVersion)) {
            return false;
        }
        if (mHash == null ? other.mHash != null : !mHash.equals(other.mHash)) {
            return false;
        }
        //noinspection RedundantIfStatement
        if (mSignature == null ? other.mSignature != null : !mSignature.equals(other.mSignature)) {
            return false;
        }
        return true;
    }

    public String getHash() {
        return mHash;
    }

    public String getName() {
        return mName;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getVersion() {
        return mVersion;
    }
    
    @Override
    public int hashCode() {
        // Starts at 5 and folds in each field as 89 times the running value plus the field's hash,
        // with null as 0; for an item whose four fields are all null this gives 445, 39605,
        // 3524845 and finally 313711205.
        int hash = 5;

        hash = 89 * hash + ((mName != null) ? mName.hashCode() : 0);
        hash = 89 * hash + ((mVersion != null) ? mVersion.hashCode() : 0);
        hash = 89 * hash + ((mSignature != null) ? mSignature.hashCode() : 0);
        hash = 89 * hash + ((mHash != null) ? mHash.hashCode() : 0);

        return hash;
    }

    @Override
    public String toString() {
        return "ConfigurationItem{" + "mName=" + mName + ", mVersion=" + mVersion + ", mHash=" + mHash + ", mSignature=" + mSignature + '}';
    }
}
