/*
 * Records a tip-adjust result and replays it on a TipAdjustTransactionListener. A non-null error
 * reports failure with the parameters. Otherwise approval is reported with the parameters and the
 * transaction.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.ListenerDispatcher;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.TipAdjustTransactionListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

public class TipAdjustTransactionInternalEvent extends ListenerDispatcher<TipAdjustTransactionListener> {
    private TransactionParameters transactionParameters;
    private MposError error;
    private Transaction transaction;

    /**
     * The transaction stays null here; if the error passed is also null, dispatch reports approval
     * with a null transaction.
     */
    public TipAdjustTransactionInternalEvent(TransactionParameters transactionParameters, MposError mposError) {
        this.transactionParameters = transactionParameters;
        this.error = mposError;
    }

    public TipAdjustTransactionInternalEvent(TransactionParameters transactionParameters, Transaction transaction) {
        this.transactionParameters = transactionParameters;
        this.transaction = transaction;
    }

    @Override
    public void dispatch(TipAdjustTransactionListener listener) {
        // A null listener is skipped so that dispatch never throws for a missing listener.
        if(listener == null) {
            return;
        }

        if(this.error == null) {
            listener.onTipAdjustTransactionApproved(this.transactionParameters, this.transaction);
        } else {
            listener.onTipAdjustTransactionFailure(this.transactionParameters, this.error);
        }
    }
}
