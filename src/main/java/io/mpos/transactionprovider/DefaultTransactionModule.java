/*
 * Runs transaction lookups and customer receipt sends through the provider. Each call validates
 * its arguments, counts itself as ongoing in the process tracker and adds a one-shot listener that
 * reacts only to its own transaction identifier. Only then does it start the provider request. On
 * the matching result the listener removes itself, lowers the count and answers the caller.
 */
package io.mpos.transactionprovider;

import io.mpos.errors.MposError;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.SendCustomerReceiptListener;
import io.mpos.provider.listener.TransactionLookupWithTransactionIdentifierListener;
import io.mpos.shared.helper.ParameterValidator;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.transactions.Transaction;

import java.util.Arrays;

/**
 * The TransactionModule of DefaultTransactionProvider. Each call registers a provider listener for
 * its own transaction identifier, starts the provider's request and, when the result for that
 * identifier arrives, removes the listener again and answers once. The process tracker counts the
 * request as ongoing until then.
 */
public class DefaultTransactionModule implements TransactionModule {

    private final Provider provider;
    /**
     * Each increment made here is matched by a decrement only when the success or failure for that
     * identifier arrives.
     */
    private final ProcessTracker processTracker;

    public DefaultTransactionModule(Provider provider, ProcessTracker processTracker) {
        this.provider = provider;
        this.processTracker = processTracker;
    }

    @Override
    public void lookupTransaction(final String transactionIdentifier, final LookupTransactionListener listener) {
        // Validation runs before the tracker is incremented and before a listener is added, so if
        // it throws it leaves neither behind.
        ParameterValidator.checkNullOrEmpty(Arrays.asList(new String[]{transactionIdentifier}), Arrays.asList(new String[]{"transactionIdentifier"}));
        processTracker.incrementNonCardProcessOngoing();
        provider.addTransactionLookupWithTransactionIdentifierListener(new TransactionLookupWithTransactionIdentifierListener() {

            @Override
            public void onTransactionLookupWithTransactionIdentifierSuccess(String identifier, Transaction transaction) {
                // Results for other identifiers are ignored and leave this listener registered, so
                // several lookups can run at once, each answered only with its own result.
                if (transactionIdentifier.equals(identifier)) {
                    // Removing the listener before answering keeps a later result for the same
                    // identifier from reaching it, so the caller is answered once and the count
                    // lowered once.
                    provider.removeTransactionLookupWithTransactionIdentifierListener(this);
                    processTracker.decrementNonCardProcessOngoing();
                    listener.onCompleted(transactionIdentifier, transaction, null);
                }
            }

            @Override
            public void onTransactionLookupWithTransactionIdentifierFailure(String identifier, MposError error) {
                if (transactionIdentifier.equals(identifier)) {
                    provider.removeTransactionLookupWithTransactionIdentifierListener(this);
                    processTracker.decrementNonCardProcessOngoing();
                    listener.onCompleted(transactionIdentifier, null, error);
                }
            }
        });
        // Started after the listener is added, so a result delivered during this call still finds
        // it.
        provider.lookupTransactionWithTransactionIdentifier(transactionIdentifier);
    }

    @Override
    public void sendCustomerReceiptForTransaction(final String transactionIdentifier, String emailAddress, final SendReceiptListener listener) {
        ParameterValidator.checkNullOrEmpty(Arrays.asList(new String[]{transactionIdentifier, emailAddress}), Arrays.asList(new String[]{"transactionIdentifier", "emailAddress"}));
        processTracker.incrementNonCardProcessOngoing();
        provider.addSendCustomerReceiptListener(new SendCustomerReceiptListener() {

            @Override
            public void onCustomerReceiptSendSuccess(String identifier) {
                // Same filtering and one-shot removal as the lookup; success is answered with a
                // null error.
                if (transactionIdentifier.equals(identifier)) {
                    provider.removeSendCustomerReceiptListener(this);
                    processTracker.decrementNonCardProcessOngoing();
                    listener.onCompleted(transactionIdentifier, null);
                }
            }

            @Override
            public void onCustomerReceiptSendFailure(String identifier, MposError error) {
                if (transactionIdentifier.equals(identifier)) {
                    provider.removeSendCustomerReceiptListener(this);
                    processTracker.decrementNonCardProcessOngoing();
                    listener.onCompleted(transactionIdentifier, error);
                }
            }
        });
        provider.sendCustomerReceiptForTransaction(transactionIdentifier, emailAddress);
    }
}
