package io.mpos.shared.provider.configuration;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.util.Pair;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Configuration used offline: accessories are matched by type alone, since serial numbers are not
 * compared here.
 */
public class OfflineConfiguration extends AbstractConfiguration {

    private static final String TAG = "OfflineConfig";

    /**
     * Adopts the whitelist entry's type unless the accessory itself reports its type; this mutates
     * the accessory the caller passed in.
     */
    private void conditionallyUpdateAccessory(PaymentAccessory accessory,
            WhitelistAccessory foundAccessory) {
        if (accessory.isTypeProvidedByAccessory()) {
            return;
        }
        if (accessory.getType() != foundAccessory.getType()) {
            accessory.setType(foundAccessory.getType());
            String logMessage = "server indicates different accessory type:"
                    + foundAccessory.getType() + " applying this now";
        }
    }

    /**
     * Matches by type only, skipping deactivated entries instead of failing on them, so any active
     * entry of the same type whitelists the accessory.
     */
    @Override
    public Pair<Set<WhitelistAccessory>, MposError> getWhitelistAccessoryForAccessory(
            PaymentAccessory accessory) {
        DefaultMposError error;
        Set<WhitelistAccessory> foundItems = null;
        if (this.getWhitelistAccessories() == null) {
            error = new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED,
                    "The accessory is not whitelisted");
        } else {
            foundItems = new LinkedHashSet<>();
            for (WhitelistAccessory item : this.getWhitelistAccessories()) {
                String preLog = "pre comparing type of item:" + item.getType() + " to accessory:"
                        + accessory.getType();
                // Check if the access type doesnt match the one from the server and update it in case
                conditionallyUpdateAccessory(accessory, item);
                String postLog = "post comparing type of item:" + item.getType()
                        + " to accessory:" + accessory.getType();

                if ((item.getType() == accessory.getType())) {
                    if (item.getStatus().equalsIgnoreCase("DEACTIVATED")) {
                        Log.e(TAG, "accessory is deactivated.");
                    } else {
                        foundItems.add(item);

                    }
                }
            }

            // An empty result means no active entry of this type, including when every matching
            // entry is deactivated.
            if (foundItems.isEmpty()) {
                error = new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED,
                        "The accessory is not whitelisted");
            } else {
                return Pair.create(foundItems, null);
            }
        }
        return Pair.create(null, error);
    }

    /**
     * Offline use requires merchant details as well as the whitelist and processing options.
     */
    @Override
    public boolean isConfigured() {
        return (this.getWhitelistAccessories() != null)
                && (this.getProcessingOptionsContainer() != null)
                && (this.getMerchantDetails() != null);
    }

}
