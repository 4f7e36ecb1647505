/*
 * Mocks the accessory's security module by reporting success for each encryption and
 * authentication call. Only activateEncryption has a side effect: it removes SECURITY from the
 * mock configuration's pending update components, then reports success on a background thread. The
 * other methods call their listener synchronously. Encryption details come from the inherited
 * mAccessory field, cast to AbstractPaymentAccessory.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.mock.MockConfiguration;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.AbstractSecurityModule;
import io.mpos.shared.accessories.modules.AccessoryKeys;
import io.mpos.shared.accessories.modules.listener.EncryptionActivateListener;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;
import io.mpos.shared.accessories.modules.listener.EncryptionInitializeListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;

import java.util.Collections;

public class MockSecurityModule extends AbstractSecurityModule {

    private final MockConfiguration configuration;

    public MockSecurityModule(MockConfiguration configuration, PaymentAccessory paymentAccessory) {
        super(paymentAccessory);

        this.configuration = configuration;
    }

    // apply

    private Object reportEncryptionActivated(EncryptionActivateListener listener) throws Exception {
        // The cast throws ClassCastException if the accessory is not an AbstractPaymentAccessory;
        // getEncryptionStatus relies on the same cast.
        listener.success(mAccessory, ((AbstractPaymentAccessory) mAccessory).getEncryptionDetails(), false);

        return null;
    }

    // public

    @Override
    public void activateEncryption(AccessoryKeys accessoryKeys, EncryptionActivateListener listener) {
        // reset security requirements since update
        this.configuration.getUpdateRequirementComponents().remove(AccessoryUpdateRequirementComponent.SECURITY);

        // The supplied keys are not used. The removal above happens before this task is scheduled,
        // so SECURITY is already gone from the pending components when the listener runs.
        Task.callInBackground(() -> {
            return reportEncryptionActivated(listener);
        });
    }

    @Override
    public void completeAuthenticationChallenge(byte[] response, GenericOperationSuccessFailureListener<Accessory, AuthenticationChallenge> listener) {
        // Any response is accepted, and the listener gets a newly constructed
        // AuthenticationChallenge.
        listener.onOperationSuccess(mAccessory, new AuthenticationChallenge());
    }

    @Override
    public void getEncryptionStatus(EncryptionGetStatusListener listener) {
        listener.success(mAccessory, ((AbstractPaymentAccessory) mAccessory).getEncryptionDetails());
    }

    @Override
    public void initializeEncryption(EncryptionInitializeListener listener) {
        // Reports the immutable empty map from Collections.emptyMap.
        listener.success(mAccessory, Collections.emptyMap());
    }

    @Override
    public void startAuthenticationChallenge(byte[] challenge, GenericOperationSuccessFailureListener<Accessory, AuthenticationChallenge> listener) {
        listener.onOperationSuccess(mAccessory, new AuthenticationChallenge());
    }
}
