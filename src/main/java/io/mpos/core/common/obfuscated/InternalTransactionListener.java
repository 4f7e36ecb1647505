package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.transactions.Transaction;

/**
 * All operation on {@link io.mpos.transactions.Transaction}.
 */
public interface InternalTransactionListener extends TransactionListener {

    /**
     * Informs the registered {@link io.mpos.provider.listener.TransactionListener} that the transaction fell back.
     *
     * @param transaction the {@link io.mpos.transactions.Transaction} that fell back.
     * @param fallbackReason the reason for the fallback.
     */
    void onTransactionFallback(Transaction transaction, DetectCardState fallbackReason);

    /**
     * Called with payment details only, without the transaction, unlike the other callbacks.
     */
    void onTransactionAlternativeCardPresented(PaymentDetails paymentDetails);

    /**
     * Informs the registered {@link io.mpos.provider.listener.TransactionListener} that the transaction was started over.
     *
     * @param transaction the {@link io.mpos.transactions.Transaction} that was started over.
     */
    void onTransactionStartOver(Transaction transaction);

}
