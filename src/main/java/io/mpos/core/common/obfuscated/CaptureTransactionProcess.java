package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.CaptureTransactionListener;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.transactionprovider.BasicTransactionProcessListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

/**
 * Captures an earlier, authorized transaction. It runs as a tip adjustment does, on the provider's
 * capture calls, and needs only the referenced transaction.
 */
public class CaptureTransactionProcess extends TipAdjustTransactionProcess {

    private final Provider provider;

    private final TransactionParameters parameters;

    /**
     * Hands the provider's capture results to the tip adjustment's listener, which acts only on
     * those for this process's parameters.
     */
    private final CaptureTransactionListener captureListener = new CaptureTransactionListener() {

        @Override
        public void onCaptureTransactionApproved(TransactionParameters requestedTransactionParameters, Transaction transactionObject) {
            // Capture results reuse the tip adjustment handling, so approval and failure end the
            // process the same way.
            tipAdjustListener.onTipAdjustTransactionApproved(requestedTransactionParameters, transactionObject);
        }

        @Override
        public void onCaptureTransactionFailure(TransactionParameters requestedTransactionParameters, MposError error) {
            tipAdjustListener.onTipAdjustTransactionFailure(requestedTransactionParameters, error);
        }

    };

    public CaptureTransactionProcess(Provider provider, ProcessTracker processTracker, TransactionParameters parameters, BasicTransactionProcessListener listener, Profiler profiler) {
        super(provider, processTracker, parameters, listener, profiler);
        this.provider = provider;
        this.parameters = parameters;
    }

    @Override
    protected void checkParameters(TransactionParameters parameters) {
        // The transaction to capture must be named; a null parameters object fails here with a
        // NullPointerException.
        if (parameters.getReferencedTransactionIdentifier() == null) {
            throw new IllegalArgumentException("Capture transaction process requires TransactionParameters with a referenced transaction");
        }
    }

    @Override
    protected void addProviderListener() {
        provider.addCaptureTransactionListener(captureListener);
    }

    @Override
    protected void sendProviderRequest() {
        // The capture request uses the same parameters that checkParameters required to name a
        // referenced transaction.
        provider.captureTransaction(parameters);
    }

    @Override
    protected void removeProviderListener() {
        // Removes the same listener instance that addProviderListener registered.
        provider.removeCaptureTransactionListener(captureListener);
    }
}
