package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.List;

/**
 * Result of installing software or firmware, with the requirements that were installed.
 */
public interface SystemSetSoftwareListener {

    /**
     * Typed to PaymentAccessory, not Accessory as in the other system listeners.
     */
    void success(PaymentAccessory accessory, List<WhitelistAccessoryRequirement> requirements, boolean delayed);

    /**
     * Failure also hands back the requirements list, not only the error.
     */
    void failure(PaymentAccessory accessory, List<WhitelistAccessoryRequirement> requirements, MposError error);
}
