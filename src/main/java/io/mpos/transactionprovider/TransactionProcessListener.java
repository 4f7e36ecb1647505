/*
 * Callbacks through which a transaction process asks the integrator for a decision, added on top
 * of the basic listener. Each callback passes the process and its transaction. The DCC and
 * application callbacks also carry the information or options to present.
 */
package io.mpos.transactionprovider;

import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.DccInformation;
import io.mpos.transactions.Transaction;

import java.util.List;

/**
 * Receives the callbacks of a TransactionProcess.
 */
public interface TransactionProcessListener extends BasicTransactionProcessListener {

    void onDccSelectionRequired(TransactionProcess transactionProcess, Transaction transaction, DccInformation dccInformation);

    void onApplicationSelectionRequired(TransactionProcess transactionProcess, Transaction transaction, List<ApplicationInformation> applications);

    void onCheckingSavingsSelectionRequired(TransactionProcess transactionProcess, Transaction transaction);

    void onCustomerSignatureRequired(TransactionProcess transactionProcess, Transaction transaction);

    void onCustomerVerificationRequired(TransactionProcess transactionProcess, Transaction transaction);
}
