/*
 * Each accessory operation overridden here throws MposRuntimeException of type
 * INTERNAL_INCONSISTENCY as soon as it is called. None of the methods reads its arguments or
 * invokes its listener. Failure therefore reaches the caller as an unchecked exception on the
 * calling thread, not through a listener callback, and callers expecting asynchronous listener
 * results must catch it. The provider is only passed to the superclass constructor.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.provider.Provider;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Accessory operations that are not supported by this handler; every method throws.
 */
public class UnsupportedPaymentAccessoryHandler extends AccessoryOperations {

    /**
     * Constructor for the {@link UnsupportedPaymentAccessoryHandler}.
     * @param provider reference to the provider.
     */
    public UnsupportedPaymentAccessoryHandler(final Provider provider) {
        // Only the provider reaches the superclass; this class keeps no state of its own.
        super(provider);
    }

    @Override
    public void fetchWhitelist(final PaymentAccessory paymentAccessory, final WhitelistListener listener) {
        // Throws before the listener is touched, so WhitelistListener is never called and nothing
        // is fetched or cached.
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

    @Override
    public void fetchWhitelistRequirements(final PaymentAccessory paymentAccessory, final WhitelistRequirementsListener listener) {
        // Requirements are not looked up either; the listener is never called.
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

    @Override
    public void fetchAccessoryKeys(final PaymentAccessory paymentAccessory, final AccessoryKeysListener listener) {
        // Keys cannot be fetched here; AccessoryKeysListener never receives a result or an error.
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

    @Override
    public void fetchAccessoryRequirements(final PaymentAccessory paymentAccessory, final AccessoryRequirementsListener listener) {
        // Throws regardless of which accessory is passed, including null, since nothing is checked
        // first.
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

    @Override
    public void authenticate(final PaymentAccessory paymentAccessory, final AuthenticationChallenge authenticationChallenge, final GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> listener) {
        // The challenge is not examined, so no response bytes are produced. authenticateAccessory
        // below behaves the same way.
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

    @Override
    public void checkWhitelistRequirements(final PaymentAccessory paymentAccessory, final GenericOperationSuccessFailureListener<PaymentAccessory, List<WhitelistAccessoryRequirement>> listener) {
        // Unlike fetchWhitelistRequirements, this variant takes a generic listener, but it
        // likewise throws before using it.
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

    @Override
    public void fetchProcessingOptions(final ProcessingOptionsListener listener) {
        // Takes no accessory at all, and still throws immediately.
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

    @Override
    public void fetchWhitelistAccessories(final GenericOperationSuccessFailureListener<AccessoryOperations, Set<WhitelistAccessory>> listener) {
        // WhitelistAccessoriesFetcher in this package is the code that retrieves such a set, from
        // a cache or the backend.
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

    @Override
    public void pairAccessory(final AbstractPaymentAccessory pairedAccessory, UpdateStates updateStates, final GenericOperationSuccessFailureListener<Void, Void> listener) {
        // updateStates and the accessory are ignored; no pairing state is changed before the
        // throw.
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

    @Override
    public void fetchAccessoryKeysFor(Map<String, Object> resolvedReaderKeys, PaymentAccessory accessory, AccessoryKeysListener accesoryKeysListener) {
        // The resolved reader key map is neither read nor altered.
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

    @Override
    public void authenticateAccessory(final PaymentAccessory paymentAccessory, final AuthenticationChallenge authenticationChallenge, final GenericOperationSuccessFailureListener<Accessory, Void> listener) {
        // Throws without contacting the accessory; the Void listener is never called.
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

    @Override
    public void fetchAccessoryResponse(final PaymentAccessory paymentAccessory, final GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> listener) {
        // No response is requested from the accessory, so listeners waiting for bytes get nothing.
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

}
