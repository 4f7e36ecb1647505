package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.ListenerDispatcher;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.SendCustomerReceiptListener;

/**
 * Receipt send event; the error value decides the outcome.
 */
public class SendCustomerReceiptInternalEvent extends ListenerDispatcher<SendCustomerReceiptListener>{
    String mTransactionIdentifier;
    MposError mError;

    /**
     * Event to dispatch success/failure to send receipt
     * @param transactionIdentifier - the transaction identifier the receipt got sent for
     * @param error - the error to dispatch if error occurred, else null
     */
    public SendCustomerReceiptInternalEvent(String transactionIdentifier, MposError error) {
        mTransactionIdentifier =  transactionIdentifier;
        mError = error;
    }

    @Override
    public void dispatch(SendCustomerReceiptListener listener) {
        // A non-null error means failure; null means the receipt was sent.
        if(mError != null){
            listener.onCustomerReceiptSendFailure(mTransactionIdentifier, mError);
        }else {
            listener.onCustomerReceiptSendSuccess(mTransactionIdentifier);
        }
    }
}
