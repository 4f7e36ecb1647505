package io.mpos.shared.accessories;

/**
 * As there is not a fixed set of capabilities per accessory (like connection type)
 * it shall be able to say, whether the accessory supports a special capability or not.
 * If that is the case, a value retrievable in this class shall have the capability.
 */
public class AdditionalAccessoryCapabilities {

    public AdditionalAccessoryCapabilities(boolean sdkLogExtraction) {
        this.sdkLogExtraction = sdkLogExtraction;
    }

    /**
     * Whether logs can be pulled from the accessory; fixed at construction.
     */
    private boolean sdkLogExtraction;

    public boolean getSdkLogExtraction() {
        return sdkLogExtraction;
    }
}
