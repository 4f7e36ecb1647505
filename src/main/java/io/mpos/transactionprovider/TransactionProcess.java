/*
 * Handle to a running transaction. Callers attach or remove one listener, read its accessory,
 * details and transaction, and can request an abort. The continue methods answer prompts raised by
 * the process: credit or debit, checking or savings, application choice, signature, identity check
 * and DCC amount. Each pair of methods offers the alternative replies to one prompt.
 */
package io.mpos.transactionprovider;

import io.mpos.accessories.Accessory;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.transactions.Transaction;

public interface TransactionProcess {

    void setTransactionProcessListener(TransactionProcessListener transactionProcessListener);

    void removeTransactionProcessListener();

    Accessory getAccessory();

    TransactionProcessDetails getDetails();

    boolean canBeAborted();

    boolean requestAbort();

    Transaction getTransaction() throws InterruptedException;

    void continueCreditDebitSelectionWithCredit();

    void continueCreditDebitSelectionWithDebit();

    void continueCheckingSavingsSelectionWithChecking();

    void continueCheckingSavingsSelectionWithSavings();

    void continueWithSelectedApplication(ApplicationInformation application);

    void continueWithCustomerSignature(byte[] signatureImage, boolean acknowledged);

    void continueWithCustomerSignatureOnReceipt();

    void continueWithCustomerIdentityVerified(boolean identityVerified);

    void continueDccSelectionWithOriginalAmount();

    void continueDccSelectionWithConvertedAmount();



}
