/*
 * Holds the merchant details, processing options and whitelisted accessories that a Configuration
 * exposes, and leaves isConfigured and the accessory lookup to subclasses. The setters fill this
 * state, invalidate drops it, and setWith copies all three values from another Configuration.
 */
package io.mpos.shared.provider.configuration;

import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.WhitelistAccessory;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class AbstractConfiguration implements Configuration {

    private MerchantDetails merchantDetails;

    private ProcessingOptionsContainer processingOptionsContainer;

    /**
     * Starts as an empty insertion-ordered set, so getWhitelistAccessories returns a set before
     * any setter runs and subclasses walk entries in the order they were added.
     */
    private Set<WhitelistAccessory> whitelistAccessories = new LinkedHashSet<>();

    @Override
    public MerchantDetails getMerchantDetails() {
        return merchantDetails;
    }

    @Override
    public ProcessingOptionsContainer getProcessingOptionsContainer() {
        return processingOptionsContainer;
    }

    @Override
    public Set<WhitelistAccessory> getWhitelistAccessories() {
        return whitelistAccessories;
    }

    /**
     * Clears the whitelist in place rather than replacing it, so code holding the set from
     * getWhitelistAccessories sees it emptied too.
     */
    @Override
    public void invalidate() {
        processingOptionsContainer = null;
        merchantDetails = null;
        whitelistAccessories.clear();
    }

    // region setters

    public void setMerchantDetails(MerchantDetails merchantDetails) {
        this.merchantDetails = merchantDetails;
    }

    public void setProcessingOptionsContainer(
            ProcessingOptionsContainer processingOptionsContainer) {
        this.processingOptionsContainer = processingOptionsContainer;
    }

    /**
     * Keeps the same set instance and swaps its contents, so earlier references to this
     * configuration's set see the new entries.
     */
    public void setWhitelistAccessories(Set<WhitelistAccessory> whitelistAccessories) {
        this.whitelistAccessories.clear();
        this.whitelistAccessories.addAll(whitelistAccessories);
    }

    /**
     * Unlike setWhitelistAccessories, this stores the set object returned by the other
     * configuration's getter instead of copying its entries into the existing set.
     */
    public void setWith(Configuration configuration) {
        this.processingOptionsContainer = configuration.getProcessingOptionsContainer();
        this.whitelistAccessories = configuration.getWhitelistAccessories();
        this.setMerchantDetails(configuration.getMerchantDetails());
    }
    // endregion

}
