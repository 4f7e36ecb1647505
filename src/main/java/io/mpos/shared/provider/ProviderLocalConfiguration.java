/*
 * Holds two local provider flags, the NFC upgrade screen and the accessory update check, both true
 * by default. It has a copy constructor and value equality over both flags.
 */
package io.mpos.shared.provider;

public class ProviderLocalConfiguration {
    /**
     * Public and mutable, so any holder can change the flag directly without going through the
     * constructors.
     */
    public boolean mShowNFCUpgradeScreen = true;
    public boolean mAccessoryUpdatedCheckEnabled = true;

    public ProviderLocalConfiguration() {

    }

    /**
     * Copies both flags one by one. A null argument throws NullPointerException.
     */
    public ProviderLocalConfiguration(final ProviderLocalConfiguration providerLocalConfiguration) {
        this.mShowNFCUpgradeScreen = providerLocalConfiguration.mShowNFCUpgradeScreen;
        this.mAccessoryUpdatedCheckEnabled = providerLocalConfiguration.mAccessoryUpdatedCheckEnabled;
    }

    public ProviderLocalConfiguration(final boolean showNFCUpgradeScreen, final boolean accessoryUpdatedCheckEnabled) {
        this.mShowNFCUpgradeScreen = showNFCUpgradeScreen;
        this.mAccessoryUpdatedCheckEnabled = accessoryUpdatedCheckEnabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class comparison makes a subclass instance unequal even when its flags match.
        if (o == null || getClass() != o.getClass()) return false;

        ProviderLocalConfiguration that = (ProviderLocalConfiguration) o;

        return mAccessoryUpdatedCheckEnabled == that.mAccessoryUpdatedCheckEnabled &&
                mShowNFCUpgradeScreen == that.mShowNFCUpgradeScreen;

    }

    @Override
    public int hashCode() {
        // Consistent with equals. Both true gives 32, only the NFC flag gives 31, only the update
        // check gives 1, and neither gives 0.
        int result = (mShowNFCUpgradeScreen ? 1 : 0);
        result = 31 * result + (mAccessoryUpdatedCheckEnabled ? 1 : 0);
        return result;
    }

    public boolean isAccessoryUpdatedCheckEnabled() {
        return mAccessoryUpdatedCheckEnabled;
    }

    public boolean isShowNFCUpgradeScreen() {
        return mShowNFCUpgradeScreen;
    }
}
