/*
 * Asks the shopper on the payment accessory to choose credit or debit, and passes the choice to
 * the inherited notify methods. execute first publishes the AWAITING_CREDIT_DEBIT_SELECTION state
 * and shows the matching prompt through the display helper. Only then does it start the accessory
 * request, whose listener later delivers a choice, a failure or a shopper abort.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.InteractionCreditDebitSelectionListener;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.actionresponse.TransactionActionCreditDebitSelectionResponse;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatusDetailsCodes;

public class CreditDebitInteractionState extends CallbackTransactionState {

    /**
     * Display helper used only for the waiting prompt; it is supplied by the constructor.
     */
    private PaymentAccessoryDisplay display;

    private void requestSelection() {
        // check if aborted before calling SDK and UI
        if (phase == ProcessingPhase.ABORT) {
            return;
        }

        PaymentAccessory accessory = transaction.getAccessory();

        // State and prompt are set before the request is sent, so both are in place before any
        // listener callback can fire.
        transaction.propagateStateChange(TransactionState.AWAITING_CREDIT_DEBIT_SELECTION);
        display.showWorkflowTypePrompt(accessory, LocalizationPrompt.WAITING_FOR_CREDIT_DEBIT_SELECTION, null, transaction.getType());
        accessory.getInteractionModule().requestCreditDebitSelection(new InteractionCreditDebitSelectionListener() {
            @Override
            public void success(Accessory accessory, TransactionActionCreditDebitSelectionResponse.Type selectionType) {
                // Only DEBIT counts as debit; any other type, including null, is reported as
                // credit.
                if (selectionType == TransactionActionCreditDebitSelectionResponse.Type.DEBIT) {
                    notifyDebit();
                } else {
                    notifyCredit();
                }
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                notifyFailure(error);
            }

            @Override
            public void aborted(Accessory accessory) {
                // A shopper abort on the accessory is reported as ABORTED_SHOPPER_ABORTED through
                // the status-details path rather than as a failure.
                notifyStatusDetails(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED);
            }
        });
    }

    public CreditDebitInteractionState(DefaultTransaction transaction, WorkflowEventListener resultListener, PaymentAccessoryDisplay display) {
        super(transaction, resultListener);
        this.display = display;
    }

    @Override
    public void execute() {
        requestSelection();
    }

}
