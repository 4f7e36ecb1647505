/*
 * Workflow step that asks the transaction's accessory to abort the card transaction. The step
 * sends nothing if the inherited phase is already ABORT when execute runs. The accessory answers
 * through a listener, and that answer becomes either the inherited completion notification or a
 * failure carrying the accessory's MposError.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;

/**
 * Abort the transaction.
 */
@SuppressWarnings("CanBeFinal")
public class CardAbortState extends TransactionWorkflowStep {

    public CardAbortState(DefaultTransaction transaction, AbstractPaymentWorkflow requestHandler, FragmentCallbacks callbacks, Profiler profiler) {
        super(transaction, requestHandler, callbacks, profiler);
    }

    private void abortCardTransaction() {
        // check if aborted before calling SDK and UI
        if (phase == ProcessingPhase.ABORT) {
            return;
        }

        // The transaction must already hold an accessory; a null one would throw on the next call.
        PaymentAccessory accessory = transaction.getAccessory();

        // Both outcomes arrive through the listener, so this method returns without waiting for
        // the accessory to answer.
        accessory.getCardProcessingModule().abortTransaction(transaction, new CardProcessingAbortTransactionListener() {
            @Override
            public void success(PaymentAccessory accessory, Transaction transaction) {
                notifyCompleted();
            }

            @Override
            public void failure(PaymentAccessory accessory, Transaction transaction, MposError mposError) {
                notifyFailure(mposError);
            }
        });
    }

    @Override
    public void execute() {
        abortCardTransaction();
    }

}
