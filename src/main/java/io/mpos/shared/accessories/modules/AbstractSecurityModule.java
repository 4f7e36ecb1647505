/*
 * Base for an accessory's key handling; subclasses implement each operation, which returns nothing
 * and reports through its listener. initializeEncryption yields bootstrap properties as a map, the
 * form AccessoryKeysWrapper reads, and activateEncryption takes an AccessoryKeys set to inject.
 */
package io.mpos.shared.accessories.modules;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.listener.EncryptionActivateListener;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;
import io.mpos.shared.accessories.modules.listener.EncryptionInitializeListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;

/**
 * Key handling on the accessory: encryption status, key generation and injection, and the
 * challenge/response authentication.
 */
public abstract class AbstractSecurityModule extends AbstractModule {

    public AbstractSecurityModule(PaymentAccessory paymentAccessory) {
        super(paymentAccessory);
    }

    public abstract void activateEncryption(AccessoryKeys keys, EncryptionActivateListener listener);

    /**
     * Sends the response bytes of the challenge; on success its listener, like that of
     * startAuthenticationChallenge, receives the accessory and an AuthenticationChallenge.
     */
    public abstract void completeAuthenticationChallenge(byte[] response, GenericOperationSuccessFailureListener<Accessory, AuthenticationChallenge> listener);

    public abstract void getEncryptionStatus(EncryptionGetStatusListener listener);

    public abstract void initializeEncryption(EncryptionInitializeListener listener);

    public abstract void startAuthenticationChallenge(byte[] challenge, GenericOperationSuccessFailureListener<Accessory, AuthenticationChallenge> listener);
}
