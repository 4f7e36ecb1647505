/*
 * Runs accessory interaction prompts through the accessory's workflow interaction. Each request
 * method saves its listener, plus the application list or transaction where the answer needs them,
 * and then calls requestAction with the matching TransactionAction. The answer later arrives in
 * continueWithAction, which casts the response to the matching type and hands it to a private
 * return method that calls the saved listener. A request therefore has to come before its
 * response. Listeners stay stored after use, and a new request of the same kind replaces them.
 * Confirmation is the exception and is answered YES at once.
 */
package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.shared.accessories.modules.listener.DccSelectionRequestListener;
import io.mpos.shared.accessories.modules.listener.InteractionApplicationSelectionListener;
import io.mpos.shared.accessories.modules.listener.InteractionCheckingSavingsSelectionListener;
import io.mpos.shared.accessories.modules.listener.InteractionConfirmationListener;
import io.mpos.shared.accessories.modules.listener.InteractionCreditDebitSelectionListener;
import io.mpos.shared.transactions.actionresponse.TransactionActionApplicationSelectionResponse;
import io.mpos.shared.transactions.actionresponse.TransactionActionCreditDebitSelectionResponse;
import io.mpos.shared.transactions.actionresponse.TransactionActionDccSelectionResponse;
import io.mpos.shared.transactions.actionresponse.TransactionActionInteracAccountSelectionResponse;
import io.mpos.shared.transactions.actionsupport.DefaultApplicationSelectionTransactionActionSupport;
import io.mpos.shared.transactions.actionsupport.DefaultDccSelectionTransactionActionSupport;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

import java.util.Arrays;
import java.util.List;

public class GenericInteractionModule extends AbstractInteractionModule {
    private static final String TAG = GenericInteractionModule.class.getSimpleName();
    /**
     * Kept from the latest application selection request so the listener gets the full list
     * alongside the chosen entry.
     */
    private List<ApplicationInformation> mAvailableApplications;
    private InteractionApplicationSelectionListener mInteractionApplicationSelectionListener;

    private InteractionCreditDebitSelectionListener mInteractionCreditDebitSelectionListener;

    private InteractionCheckingSavingsSelectionListener mInteractionCheckingSavingsSelectionListener;

    private DccSelectionRequestListener mDccSelectionListener;
    /**
     * Transaction of the latest DCC request, handed back to the DCC listener together with the
     * choice.
     */
    private Transaction transaction;

    public GenericInteractionModule(PaymentAccessory paymentAccessory) {
        super(paymentAccessory);
    }

    private void returnApplicationSelectionResponseSuccess(TransactionActionApplicationSelectionResponse response) {
        // With no earlier request the listener is null and the response is dropped without any
        // callback.
        if (this.mInteractionApplicationSelectionListener != null) {
            this.mInteractionApplicationSelectionListener.success(this.mAccessory, this.mAvailableApplications, response.getApplicationInformation());
        }
    }

    private void returnCreditDebitSelectionResponseSuccess(TransactionActionCreditDebitSelectionResponse response) {
        if (this.mInteractionCreditDebitSelectionListener != null) {
            this.mInteractionCreditDebitSelectionListener.success(this.mAccessory, response.getType());
        }
    }

    private void returnDccSelectionResponseSuccess(TransactionActionDccSelectionResponse response) {
        if (this.mDccSelectionListener != null) {
            // Any value other than ORIGINAL or CONVERTED triggers no callback.
            switch (response.getSelected()) {
                case ORIGINAL:
                    this.mDccSelectionListener.originalSelected(transaction);
                    break;
                case CONVERTED:
                    this.mDccSelectionListener.convertedSelected(transaction);
                    break;
            }
        }
    }

    private void returnInteracAccountSelectionResponseSuccess(TransactionActionInteracAccountSelectionResponse response) {
        if (this.mInteractionCheckingSavingsSelectionListener != null) {
            // Unlike the other listeners, this one is not given the accessory.
            this.mInteractionCheckingSavingsSelectionListener.success(response.getSelectedInteracAccountType());
        }
    }

    @Override
    public void continueWithAction(TransactionAction action, TransactionActionResponse transactionActionResponse) {
        // The response object has to be of the type paired with the action below; a mismatch makes
        // the cast throw ClassCastException.
        switch (action) {
            case APPLICATION_SELECTION:
                TransactionActionApplicationSelectionResponse applicationSelectionResponse = (TransactionActionApplicationSelectionResponse) transactionActionResponse;
                String message = "Having a selected application=" + applicationSelectionResponse.getApplicationInformation();
                returnApplicationSelectionResponseSuccess(applicationSelectionResponse);
                break;
            case CREDIT_DEBIT_SELECTION:
                TransactionActionCreditDebitSelectionResponse creditDebitSelectionResponse = (TransactionActionCreditDebitSelectionResponse) transactionActionResponse;
                String m = "Having a selected account=" + creditDebitSelectionResponse.getType();
                returnCreditDebitSelectionResponseSuccess(creditDebitSelectionResponse);
                break;
            case DCC_SELECTION:
                TransactionActionDccSelectionResponse dccSelectionResponse = (TransactionActionDccSelectionResponse) transactionActionResponse;
                String m2 = "Having a selected dcc=" + dccSelectionResponse.getSelected();
                returnDccSelectionResponseSuccess(dccSelectionResponse);
                break;
            case ACCOUNT_SELECTION:
                TransactionActionInteracAccountSelectionResponse interacAccountSelectionResponse = (TransactionActionInteracAccountSelectionResponse) transactionActionResponse;
                String m3 = "Having a selected interac account=" + interacAccountSelectionResponse.getSelectedInteracAccountType();
                returnInteracAccountSelectionResponseSuccess(interacAccountSelectionResponse);
                break;
            // Other actions go to the inherited handler, which ignores them.
            default:
                super.continueWithAction(action, transactionActionResponse);
                break;
        }
    }

    @Override
    public void requestAccountSelection(InteractionCheckingSavingsSelectionListener listener) {
        this.mInteractionCheckingSavingsSelectionListener = listener;
        // No action support is passed, so the workflow gets no extra data for this prompt.
        mAccessory.getWorkflowInteraction().requestAction(TransactionAction.ACCOUNT_SELECTION, null);
    }

    @Override
    public void requestApplicationSelection(List<ApplicationInformation> interactionApplications, String[] additionalDisplayText, InteractionApplicationSelectionListener listener) {
        String m = "requesting application selection: applications=" + interactionApplications + " text=" + Arrays.toString(additionalDisplayText);
        this.mInteractionApplicationSelectionListener = listener;
        this.mAvailableApplications = interactionApplications;
        // The applications and extra display text go to the workflow inside an action support
        // object, and the same list is kept for the callback.
        mAccessory.getWorkflowInteraction().requestAction(TransactionAction.APPLICATION_SELECTION, new DefaultApplicationSelectionTransactionActionSupport(interactionApplications, additionalDisplayText));
    }

    @Override
    public void requestConfirmation(InteractionConfirmationListener listener) {
        // Answers YES at once without asking the accessory or saving the listener.
        listener.success(this.mAccessory, InteractionResult.YES);
    }

    @Override
    public void requestCreditDebitSelection(InteractionCreditDebitSelectionListener listener) {
        this.mInteractionCreditDebitSelectionListener = listener;
        // As with account selection, no action support is sent, and the chosen type comes back in
        // the credit/debit response.
        mAccessory.getWorkflowInteraction().requestAction(TransactionAction.CREDIT_DEBIT_SELECTION, null);
    }

    @Override
    public void requestDccSelection(Transaction transaction, DccSelectionRequestListener listener) {
        this.mDccSelectionListener = listener;
        this.transaction = transaction;
        // The transaction is both sent with the request and kept so the DCC listener can receive
        // it back.
        mAccessory.getWorkflowInteraction().requestAction(TransactionAction.DCC_SELECTION, new DefaultDccSelectionTransactionActionSupport(transaction));
    }
}
