/*
 * Gets the credit or debit choice through the workflow's requestHandler instead of the accessory.
 * execute sends a CREDIT_DEBIT_SELECTION action request with no payload. The answer is expected
 * later at onActionResponse, which maps DEBIT to notifyDebit and any other type to notifyCredit.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.actionresponse.TransactionActionCreditDebitSelectionResponse;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

public class CreditDebitRequestState extends CallbackTransactionState {

    private AbstractPaymentWorkflow requestHandler;

    public CreditDebitRequestState(DefaultTransaction transaction, AbstractPaymentWorkflow requestHandler, WorkflowEventListener resultListener) {
        super(transaction, resultListener);
        this.requestHandler = requestHandler;
    }

    public void handleActionResponse(TransactionAction action, TransactionActionResponse response) {
        // check if aborted before calling SDK and UI
        if (phase == ProcessingPhase.ABORT) {
            return;
        }

        // Responses to other actions, and responses of an unexpected class, are dropped without
        // any listener call.
        if (action != TransactionAction.CREDIT_DEBIT_SELECTION) {
            // do not do anything here
            return;
        }

        if (!(response instanceof TransactionActionCreditDebitSelectionResponse)) {
            return;
        }

        TransactionActionCreditDebitSelectionResponse selectionResponse = (TransactionActionCreditDebitSelectionResponse) response;

        // A null type takes the else branch and is reported as credit.
        if (selectionResponse.getType() == TransactionActionCreditDebitSelectionResponse.Type.DEBIT) {
            notifyDebit();
        } else {
            notifyCredit();
        }
    }

    /**
     * Entry point for action responses; it only delegates to handleActionResponse.
     */
    public void onActionResponse(TransactionAction action, TransactionActionResponse response) {
        handleActionResponse(action, response);
    }

    private void requestCreditDebitSelection() {
        // check if aborted before calling SDK and UI
        if (phase == ProcessingPhase.ABORT) {
            return;
        }

        // This action carries no payload, so the second argument is null.
        requestHandler.requestAction(TransactionAction.CREDIT_DEBIT_SELECTION, null);
    }

    @Override
    public void execute() {
        requestCreditDebitSelection();
    }

}
