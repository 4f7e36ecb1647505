/*
 * Abstract set of provider-backed accessory tasks. They cover loading whitelist requirements,
 * whitelists, keys and processing options, pairing an accessory, and authenticating a payment
 * accessory against a challenge. ProviderBase keeps the provider for subclasses. Every method
 * returns void and reports through a listener, either a dedicated interface or a
 * GenericOperationSuccessFailureListener whose type arguments name what success and failure
 * deliver.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.provider.Provider;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AccessoryOperations extends ProviderBase {

    public AccessoryOperations(Provider provider) {
        super(provider);
    }

    abstract public void fetchAccessoryRequirements(PaymentAccessory accessory, AccessoryRequirementsListener listener);

    /**
     * Unlike fetchAccessoryKeys, this variant also takes a whitelist map keyed by strings.
     */
    abstract public void fetchAccessoryKeysFor(final Map<String, Object> accessoryWhitelistMap, final PaymentAccessory paymentAccessory, final AccessoryKeysListener accessoryKeysListener);

    /**
     * Success carries the accessory together with a byte array, whereas the listener of
     * authenticateAccessory is typed to Accessory and Void.
     */
    abstract public void authenticate(final PaymentAccessory accessory, final AuthenticationChallenge authenticationChallenge, final GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> listener);

    /**
     * Takes the abstract accessory class rather than the PaymentAccessory interface used by the
     * other methods, together with an UpdateStates value.
     */
    abstract public void pairAccessory(final AbstractPaymentAccessory accessory, final UpdateStates updateStates, final GenericOperationSuccessFailureListener<Void, Void> success);

    abstract public void fetchAccessoryKeys(PaymentAccessory accessory, AccessoryKeysListener accessoryKeysListener);

    abstract public void authenticateAccessory(final PaymentAccessory accessory, final AuthenticationChallenge authenticationChallenge, final GenericOperationSuccessFailureListener<Accessory, Void> listener);

    abstract public void fetchAccessoryResponse(final PaymentAccessory accessory, final GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> success);

    abstract public void fetchProcessingOptions(final ProcessingOptionsListener processingOptionsListener);

    abstract public void fetchWhitelistRequirements(final PaymentAccessory accessory, final WhitelistRequirementsListener requirementsListener);

    abstract public void fetchWhitelist(final PaymentAccessory accessory, final WhitelistListener listener);

    /**
     * Besides fetchProcessingOptions, this is the only method that takes no accessory; its
     * listener is typed to this operations object and a set of whitelist accessories.
     */
    abstract public void fetchWhitelistAccessories(final GenericOperationSuccessFailureListener<AccessoryOperations, Set<WhitelistAccessory>> success);

    abstract public void checkWhitelistRequirements(final PaymentAccessory accessory, final GenericOperationSuccessFailureListener<PaymentAccessory, List<WhitelistAccessoryRequirement>> success);
}
