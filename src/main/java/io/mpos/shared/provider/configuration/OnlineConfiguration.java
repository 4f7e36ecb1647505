/*
 * Checks a connected payment accessory against the whitelist held by AbstractConfiguration, and
 * treats the configuration as ready once the whitelist and the processing options are both
 * present. The lookup matches entries by serial-number suffix. A matching entry may first
 * overwrite the accessory's type, unless the accessory supplies its own type. The result is a Pair
 * holding either the matching active entries or an error.
 */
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

public class OnlineConfiguration extends AbstractConfiguration {

    private static final String TAG = "OnlineConfig";

    /**
     * Leaves the accessory unchanged when it reports its own type. Otherwise it copies the
     * whitelist entry's type onto the accessory, so the type comparison that follows in the lookup
     * passes for that entry.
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

    @Override
    public Pair<Set<WhitelistAccessory>, MposError> getWhitelistAccessoryForAccessory(
            PaymentAccessory accessory) {
        DefaultMposError error;
        Set<WhitelistAccessory> foundItems = null;
        if (this.getWhitelistAccessories() != null) {
            foundItems = new LinkedHashSet<>();
            for (WhitelistAccessory item : this.getWhitelistAccessories()) {
                // An entry with no serial number cannot be matched, so it is skipped.
                if (item.getSerialNumber() == null) {
                    continue;
                }

                // Matches when the entry's serial ends with the accessory's serial; for example, a
                // whitelisted "SN-0012345" matches an accessory reporting "0012345".
                if (item.getSerialNumber().endsWith(
                        accessory.getAccessoryDetails().getSerialNumber())) {
                    String preLog = "pre comparing type of item:" + item.getType()
                            + " to accessory:" + accessory.getType();
                    //Check if the access type doesnt match the one from the server and update it in case
                    conditionallyUpdateAccessory(accessory, item);
                    String postLog = "post comparing type of item:" + item.getType()
                            + " to accessory:" + accessory.getType();

                    // Only entries whose type equals the accessory's, after the possible update,
                    // are counted. The first such entry whose status is DEACTIVATED (in any letter
                    // case) ends the search with an ACCESSORY_DEACTIVATED error and discards any
                    // entries already collected.
                    if ((item.getType() == accessory.getType())) {
                        if (item.getStatus().equalsIgnoreCase("DEACTIVATED")) {
                            Log.e(TAG, "accessory is deactivated.");
                            error = new DefaultMposError(ErrorType.ACCESSORY_DEACTIVATED,
                                    "The accessory is deactivated");
                            return Pair.create(null, error);
                        } else {
                            foundItems.add(item);
                        }
                    }
                }


            }
            // A whitelist with no active matching entry gives the same not-whitelisted error as a
            // null whitelist.
            if (foundItems.isEmpty()) {
                error = new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED,
                        "The accessory is not whitelisted");
            } else {
                return Pair.create(foundItems, null);
            }
        } else {
            error = new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED,
                    "The accessory is not whitelisted");
        }
        return Pair.create(null, error);
    }


    /**
     * Merchant details are not checked, so this can return true while getMerchantDetails is null.
     * After invalidate the processing options are null, so this returns false.
     */
    @Override
    public boolean isConfigured() {
        return (this.getWhitelistAccessories() != null)
                && (this.getProcessingOptionsContainer() != null);
    }

}
