/*
 * Runs a chained authentication between a payment accessory's security module and
 * AccessoryOperations. The operations first fetch request bytes. The security module turns these
 * into a challenge, which goes to the operations. Their reply bytes return to the security module,
 * and the challenge it yields is sent through authenticateAccessory. Each step continues from the
 * previous step's success callback, and any error callback ends the chain in fail. Both fail and
 * succeed set the accessory back to IDLE and then notify the listener stored by authenticate.
 */
package io.mpos.core.common.obfuscated;

import dagger.assisted.Assisted;
import dagger.assisted.AssistedInject;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.helper.Profiler;

public class AuthenticationProcess extends AbstractAccessoryWorkflow {

    private final AccessoryOperations request;
    private final AbstractPaymentAccessory accessory;

    /**
     * Set only by authenticate. If authenticate is given null, completion still resets the
     * accessory state but notifies no one; a second authenticate call replaces the earlier
     * listener.
     */
    private GenericOperationSuccessFailureListener<AbstractAccessoryWorkflow, Void> listener;

    @AssistedInject
    public AuthenticationProcess(@Assisted AccessoryOperations request,
                                 @Assisted AbstractPaymentAccessory accessory,
                                 TransactionStateFactory transactionStateFactory,
                                 Profiler profiler) {
        super(transactionStateFactory, profiler);
        this.request = request;
        this.accessory = accessory;
    }

    // Fetches the initial request, then passes the challenge back and forth between the
    // accessory's security module and the operations until the challenge is completed.
    private void authenticateAccessory() {
        // Step 1: the operations fetch initial request bytes for this accessory. Success continues
        // in onPaymentResponse; failure ends the process through onPaymentError.
        this.request.fetchAccessoryResponse(this.accessory,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                        this::onPaymentResponse,
                        this::onPaymentError));
    }

    /**
     * Step 3: hands the challenge made by the security module to the operations. The byte reply
     * continues in completeSecurityChallenge.
     */
    private void startChallenge(AuthenticationChallenge challenge) {
        this.request.authenticate(this.accessory, 
                                       challenge,
                                       GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                                               this::onPaymentChallengeResponse, this::onPaymentChallengeError));
    }

    private void onPaymentResponse(PaymentAccessory accessory, byte[] securityRequest) {
        this.startSecurityChallenge(securityRequest);
    }

    private void onPaymentError(PaymentAccessory accessory, MposError error) {
        this.fail(error);
    }

    private void onAccessoryError(Accessory accessory, MposError error) {
        this.fail(error);
    }

    private void onAccessoryComplete(Accessory accessory, Void result) {
        this.succeed();
    }

    private void fail(MposError error) {
        // The state goes back to IDLE before the listener runs, so a listener that starts new
        // accessory work sees the accessory idle rather than AUTHENTICATING.
        this.accessory.propagateAccessoryState(AccessoryState.IDLE);

        if (this.listener != null) {
            this.listener.onOperationFailure(this, error);
        }
    }

    private void succeed() {
        this.accessory.propagateAccessoryState(AccessoryState.IDLE);

        if (this.listener != null) {
            // Success carries no payload; the Void result is always null.
            this.listener.onOperationSuccess(this, null);
        }
    }

    public void authenticate(GenericOperationSuccessFailureListener<AbstractAccessoryWorkflow, Void>
                                     listener) {
        // The listener is stored before any step starts, so even a callback that fires before
        // fetchAccessoryResponse returns will find it.
        this.listener = listener;
        // AUTHENTICATING lasts until succeed or fail resets it; nothing else in this class changes
        // the state back.
        this.accessory.propagateAccessoryState(AccessoryState.AUTHENTICATING);
        this.authenticateAccessory();
    }

    private void completeChallenge(AuthenticationChallenge challenge) {
        // Step 5, the last: the challenge returned by completeAuthenticationChallenge goes to
        // authenticateAccessory. Its success is the only route to succeed.
        this.request.authenticateAccessory(this.accessory,
                challenge,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(this::onAccessoryComplete,
                        AuthenticationProcess.this::onAccessoryChallengeError));
    }

    private void onAccessoryChallengeError(Accessory accessory, MposError error) {
        this.fail(error);
    }

    private void onAccessoryChallenge(Accessory accessory, AuthenticationChallenge challenge) {
        this.completeChallenge(challenge);
    }

    private void onPaymentChallengeResponse(PaymentAccessory accessory, byte[] response) {
        this.completeSecurityChallenge(response);
    }

    private void startSecurityChallenge(byte[] securityResponse) {
        // Step 2: the security module turns the fetched bytes into an AuthenticationChallenge,
        // which is delivered to onAccessoryChallengeAccepted.
        this.accessory.getSecurityModule()
                .startAuthenticationChallenge(securityResponse,
                        GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                                AuthenticationProcess.this::onAccessoryChallengeAccepted,
                                AuthenticationProcess.this::onAccessoryError));
    }

    private void onAccessoryChallengeAccepted(Accessory accessory, AuthenticationChallenge challenge) {
        this.startChallenge(challenge);
    }

    private void completeSecurityChallenge(byte[] response) {
        // Step 4: the security module processes the operations' reply bytes and yields the
        // challenge that onAccessoryChallenge forwards to step 5.
        this.accessory.getSecurityModule()
                .completeAuthenticationChallenge(response,
                        GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                                this::onAccessoryChallenge,
                                this::onAccessorySecurityError));
    }

    /**
     * Each step has its own error callback, but all of them pass the error unchanged to fail.
     */
    private void onPaymentChallengeError(PaymentAccessory accessory, MposError error) {
        this.fail(error);
    }

    private void onAccessorySecurityError(Accessory accessory, MposError error) {
        this.fail(error);
    }

}
