/*
 * Collects the customer's signature during a transaction and stores it in the payment details.
 * start() sets AWAITING_SIGNATURE and shows an amount prompt. Once the prompt succeeds, the
 * CUSTOMER_SIGNATURE action is requested on a background task. The response is then checked: an
 * unverified signature reports false, and a signature on the receipt is marked ON_RECEIPT. A
 * digital signature is compressed and stored before reporting true. An empty digital signature or
 * a failed compression goes to notifyFailure instead, and every stage stops once the inherited
 * phase is ABORT.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.logger.Log;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsSignatureWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.actionresponse.TransactionActionCustomerSignatureResponse;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

public class SignatureWorkflowStep extends TransactionWorkflowStep {

    /**
     * May be null, in which case reportResult drops the result.
     */
    private final BooleanResultListener successCallback;
    /**
     * Used only to compress digital signatures; signatures on the receipt never touch it.
     */
    private AbstractImageHelper imageHelper;
    private PaymentAccessoryDisplay promptModule;

    public SignatureWorkflowStep(DefaultTransaction transaction, AbstractPaymentWorkflow workflow, AbstractImageHelper imageHelper, BooleanResultListener successHandler, FragmentCallbacks fragmentCallbacks, PaymentAccessoryDisplay promptModule, Profiler profiler) {
        super(transaction, workflow, fragmentCallbacks, profiler);
        this.successCallback = successHandler;
        this.imageHelper = imageHelper;
        this.promptModule = promptModule;
    }

    private void onPromptError(Accessory accessory, MposError error) {
        notifyFailure(error);
    }

    private void onPromptSuccess(Accessory accessory, LocalizationPrompt prompt) {
        requestSignatureAsync();
    }

    /**
     * @param signature unmodified signature
     * @return compressed signature or null
     */
    private byte[] compressSignature(byte[] signature) {
        // Any failure sets ERROR_INVALID_CUSTOMER_SIGNATURE, reports the failure and
        // returns null so the caller stops.
        try {
            return imageHelper.compressImage(signature);
        } catch (MposRuntimeException e) {
            // The runtime exception's own error is passed on, so the caller sees the image
            // helper's error rather than a generic one.
            transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_INVALID_CUSTOMER_SIGNATURE);
            notifyFailure(e.getError());
        } catch (OutOfMemoryError e) {
            transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_INVALID_CUSTOMER_SIGNATURE);
            Log.e("RequestSignaturePaymentWorkflowFragment", "Provided signature triggered an exception. " + e.getMessage());
            notifyFailure(new DefaultMposError(ErrorType.TRANSACTION_ACTION_ERROR, "Provided signature triggered an exception. " + e.getMessage()));
        } catch (Throwable t) {
            transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_INVALID_CUSTOMER_SIGNATURE);
            Log.e("RequestSignaturePaymentWorkflowFragment", "Unhandled exception: " + t.getMessage());
            notifyFailure(new DefaultMposError(ErrorType.TRANSACTION_ACTION_ERROR, "Unhandled exception: " + t.getMessage()));
        }
        return null;
    }

    private void onSignatureResponse(TransactionAction transactionAction, TransactionActionResponse response) {

        if (phase == ProcessingPhase.ABORT) {
            return;
        }

        if (transactionAction != TransactionAction.CUSTOMER_SIGNATURE) {
            return;
        }

        if (!(response instanceof TransactionActionCustomerSignatureResponse)) {
            return;
        }

        TransactionActionCustomerSignatureResponse signatureResponse = (TransactionActionCustomerSignatureResponse) response;
        // Verification is checked first, so a rejected signature reports false even if no image
        // bytes were sent.
        if (!signatureResponse.isVerified()) {

            reportResult(false);
            return;
        }

        // A signature on the receipt may carry no image; only a digital response fails here, for
        // example onReceipt false with a zero-length array.
        if (!signatureResponse.isOnReceipt()
                && (signatureResponse.getSignature() == null || signatureResponse.getSignature().length == 0)) {
            // Signature is needed for further processing. It must not be null!
            notifyFailure(new DefaultMposError(ErrorType.TRANSACTION_ACTION_ERROR, "Signature is null or empty"));
            return;
        }

        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        // The wrapper is built over the transaction's payment details; the signature type and
        // bytes are set through it.
        PaymentDetailsSignatureWrapper signatureWrapper = new PaymentDetailsSignatureWrapper(paymentDetails);

        if (signatureResponse.isOnReceipt()) {
            signatureWrapper.setType(PaymentDetailsSignatureWrapper.SignatureType.ON_RECEIPT);
        } else {
            // A null result means compression failed. In that case compressSignature has already
            // reported the failure.
            byte[] finalSignature = compressSignature(signatureResponse.getSignature());
            if (finalSignature == null)
                return;  // compression failed
            signatureWrapper.setType(PaymentDetailsSignatureWrapper.SignatureType.DIGITAL);
            signatureWrapper.setSignature(finalSignature);
        }

        reportResult(true);
    }

    private void requestSignature() {
        if (phase == ProcessingPhase.ABORT) {
            return;
        }

        AbstractPaymentAccessory accessory = transaction.getAccessory();

        // With quick chip behaviour and a card still inserted, the remove-card variant of the
        // signature prompt is used.
        boolean showRemoveCardPrompt = this.hasQuickChipBehavior() && transaction.getAccessory().isCardPresent();
        transaction.propagateStateChange(TransactionState.AWAITING_SIGNATURE);
        LocalizationPrompt prompt = showRemoveCardPrompt ? LocalizationPrompt.REMOVE_CARD_WITH_SIGNATURE : LocalizationPrompt.PROVIDE_SIGNATURE;

        promptModule.showAmountPrompt(accessory,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(this::onPromptSuccess,
                        this::onPromptError),
                prompt,
                transaction.getAmount(),
                transaction.getCurrency());
    }

    private void requestSignatureAsync() {
        if (phase == ProcessingPhase.ABORT) {
            return;
        }

        final SignatureWorkflowStep step = this;
        // The action request runs on a Bolts background task, so the prompt success callback
        // returns without waiting for the workflow.
        Task.callInBackground(step::requestSignatureAction);
    }

    /**
     * Returns a null Void only so the method can serve as the background task's callable.
     */
    private Void requestSignatureAction() throws Exception {
        getWorkflow().requestAction(TransactionAction.CUSTOMER_SIGNATURE, null);
        return null;
    }

    @Override
    public void start() {
        requestSignature();
    }

    @Override
    public void handleActionResponse(TransactionAction transactionAction, TransactionActionResponse response) {
        onSignatureResponse(transactionAction, response);
    }

    /**
     * Public, so it can be called directly, but it applies the same ABORT guard as the internal
     * path.
     */
    public void reportResult(boolean result) {
        if (phase == ProcessingPhase.ABORT) {
            return;
        }

        if (successCallback != null) {
            successCallback.success(result);
        }
    }
}
