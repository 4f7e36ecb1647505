/*
 * Mock interaction module that sends application, credit/debit and account selection through the
 * accessory's workflow interaction as transaction actions. It keeps the module listener for each
 * request and completes it when continueWithAction delivers the matching response. Confirmation
 * succeeds with YES on the caller's thread. DCC selection is decided at once from the mock
 * configuration. Other actions, including account selection, go to the superclass's
 * continueWithAction.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.mock.MockConfiguration;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.shared.accessories.modules.AbstractInteractionModule;
import io.mpos.shared.accessories.modules.InteractionResult;
import io.mpos.shared.accessories.modules.listener.DccSelectionRequestListener;
import io.mpos.shared.accessories.modules.listener.InteractionApplicationSelectionListener;
import io.mpos.shared.accessories.modules.listener.InteractionCheckingSavingsSelectionListener;
import io.mpos.shared.accessories.modules.listener.InteractionConfirmationListener;
import io.mpos.shared.accessories.modules.listener.InteractionCreditDebitSelectionListener;
import io.mpos.shared.accessories.modules.listener.InteractionDccSelectionListener;
import io.mpos.shared.transactions.actionresponse.TransactionActionApplicationSelectionResponse;
import io.mpos.shared.transactions.actionresponse.TransactionActionCreditDebitSelectionResponse;
import io.mpos.shared.transactions.actionresponse.TransactionActionDccSelectionResponse;
import io.mpos.shared.transactions.actionsupport.DefaultApplicationSelectionTransactionActionSupport;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

import java.util.List;

public class MockInteractionModule extends AbstractInteractionModule {

    /**
     * Each new request replaces these listeners, so only the latest one of each kind is notified
     * when a response arrives.
     */
    InteractionApplicationSelectionListener applicationListener;
    InteractionCreditDebitSelectionListener creditDebitListener;

    InteractionCheckingSavingsSelectionListener checkingSavingsListener;

    InteractionDccSelectionListener dccListener;

    /**
     * Candidate list from the last application selection request, handed back to the listener
     * together with the chosen entry.
     */
    List<ApplicationInformation> applications;

    MockConfiguration configuration;

    public MockInteractionModule(MockConfiguration configuration, PaymentAccessory payObAccessory) {
        super(payObAccessory);
        this.configuration = configuration;
    }

    @Override
    public void requestAccountSelection(final InteractionCheckingSavingsSelectionListener listener) {
        checkingSavingsListener = listener;
        // This action carries no request object. Its response is not handled here; it reaches the
        // superclass through continueWithAction.
        mAccessory.getWorkflowInteraction().requestAction(TransactionAction.ACCOUNT_SELECTION, null);
    }

    @Override
    public void requestApplicationSelection(final List<ApplicationInformation> applications, final String[] callbacks, final InteractionApplicationSelectionListener listener) {
        applicationListener = listener;
        this.applications = applications;
        // Wraps the candidate applications and the callbacks so the workflow side can present the
        // choice.
        DefaultApplicationSelectionTransactionActionSupport requestObject = new DefaultApplicationSelectionTransactionActionSupport(applications, callbacks);
        mAccessory.getWorkflowInteraction().requestAction(TransactionAction.APPLICATION_SELECTION, requestObject);
    }

    @Override
    public void requestConfirmation(final InteractionConfirmationListener listener) {
        // Called synchronously, so the listener runs before requestConfirmation returns.
        listener.success(mAccessory, InteractionResult.YES);
    }

    @Override
    public void requestCreditDebitSelection(final InteractionCreditDebitSelectionListener listener) {
        creditDebitListener = listener;
        mAccessory.getWorkflowInteraction().requestAction(TransactionAction.CREDIT_DEBIT_SELECTION, null);
    }

    @Override
    public void requestDccSelection(Transaction transaction, DccSelectionRequestListener listener) {
        // Rejected up front because every path below calls the listener.
        if (listener == null) {
            throw new IllegalArgumentException("DCC selection request listener cannot be null");
        }
        // A null behavior skips the switch, and like any other unlisted behavior it leads to
        // originalSelected.
        if (configuration.getDccSelectionBehavior() != null) {
            switch (configuration.getDccSelectionBehavior()) {
                case CONVERTED_SELECTED:
                    listener.convertedSelected(transaction);
                    return;
                case ABORTED:
                    listener.aborted(transaction);
                    return;
            }
        }

        /* Any other behavior is handled as original selected */
        listener.originalSelected(transaction);
    }

    @Override
    public void continueWithAction(TransactionAction action, TransactionActionResponse response) {
        // Each response is cast to the type that matches its action, so a mismatched response
        // throws ClassCastException.
        switch (action) {
            case APPLICATION_SELECTION:
                handleApplicationSelection((TransactionActionApplicationSelectionResponse) response);
                break;
            case CREDIT_DEBIT_SELECTION:
                handleCreditDebitSelection((TransactionActionCreditDebitSelectionResponse) response);
                break;
            case DCC_SELECTION:
                handleDccSelection((TransactionActionDccSelectionResponse)response);
                break;
            default:
                super.continueWithAction(action, response);
                break;
        }
    }

    private void handleApplicationSelection(TransactionActionApplicationSelectionResponse response) {
        // A response with no earlier request is ignored. Otherwise the stored candidates and the
        // chosen application are returned together.
        if (applicationListener != null) {
            applicationListener.success(mAccessory, applications, response.getApplicationInformation());
        }
    }

    private void handleCreditDebitSelection(TransactionActionCreditDebitSelectionResponse response) {
        if (creditDebitListener != null) {
            creditDebitListener.success(mAccessory, response.getType());
        }
    }

    private void handleDccSelection(TransactionActionDccSelectionResponse response) {
        if (dccListener!=null) {
            dccListener.success(mAccessory, response.getSelected());
        }
    }
}
