/*
 * Asks the customer for identification during a transaction and reports whether it was verified.
 * start() sets AWAITING_IDENTIFICATION and shows an amount prompt. A successful prompt requests
 * the CUSTOMER_IDENTIFICATION action from the workflow, and the answer returns through
 * handleActionResponse, whose verified flag goes to the success callback. Each stage checks the
 * inherited phase and stops once it is ABORT, so nothing is requested or reported after an abort.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.actionresponse.TransactionActionCustomerIdentificationResponse;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

public class IdentificationWorkflowStep extends TransactionWorkflowStep {

    /**
     * May be null, in which case reportResult drops the result.
     */
    private final BooleanResultListener successCallback;
    private PaymentAccessoryDisplay promptModule;

    public IdentificationWorkflowStep(DefaultTransaction transaction, AbstractPaymentWorkflow workflow, BooleanResultListener successHandler, FragmentCallbacks fragmentCallbacks, PaymentAccessoryDisplay promptModule, Profiler profiler) {
        super(transaction, workflow, fragmentCallbacks, profiler);
        this.successCallback = successHandler;
        this.promptModule = promptModule;
    }

    private void onPromptError(Accessory accessory, MposError error) {
        notifyFailure(error);
    }

    private void onPromptSuccess(Accessory accessory, LocalizationPrompt prompt) {
        requestIdentificationAction();
    }

    /**
     * Responses for other actions or of another response type are ignored silently, so the step
     * keeps waiting for a matching identification response.
     */
    private void onIdentificationResponse(TransactionAction transactionAction, TransactionActionResponse response) {

        if (phase == ProcessingPhase.ABORT) {
            return;
        }

        if (transactionAction != TransactionAction.CUSTOMER_IDENTIFICATION) {
            return;
        }

        if (!(response instanceof TransactionActionCustomerIdentificationResponse)) {
            return;
        }

        reportResult(((TransactionActionCustomerIdentificationResponse) response).isVerified());
    }

    private void requestIdentification() {
        if (phase == ProcessingPhase.ABORT) {
            return;
        }
        transaction.propagateStateChange(TransactionState.AWAITING_IDENTIFICATION);

        AbstractPaymentAccessory accessory = transaction.getAccessory();
        // With quick chip behaviour and a card still inserted, the prompt also tells the customer
        // to remove the card.
        boolean showRemoveCardPrompt = this.hasQuickChipBehavior() && transaction.getAccessory().isCardPresent();
        LocalizationPrompt prompt = LocalizationPrompt.PROVIDE_IDENTIFICATION;
        if (showRemoveCardPrompt) {
            prompt = LocalizationPrompt.REMOVE_CARD_WITH_IDENTIFICATION;
        }

        promptModule.showAmountPrompt(accessory,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(this::onPromptSuccess,
                        this::onPromptError),
                prompt,
                transaction.getAmount(),
                transaction.getCurrency());
    }

    private void requestIdentificationAction() {
        if (phase == ProcessingPhase.ABORT) {
            return;
        }

        // The identification action is requested with no extra data; the reply arrives later
        // through handleActionResponse.
        getWorkflow().requestAction(TransactionAction.CUSTOMER_IDENTIFICATION, null);
    }

    @Override
    public void start() {
        requestIdentification();
    }

    @Override
    public void handleActionResponse(TransactionAction transactionAction, TransactionActionResponse response) {
        onIdentificationResponse(transactionAction, response);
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
