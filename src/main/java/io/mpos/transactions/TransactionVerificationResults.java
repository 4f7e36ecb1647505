package io.mpos.transactions;

/**
 * The results of verifying a transaction's shopper data: the card security code and the address
 * (postal code, street) checks.
 */
public interface TransactionVerificationResults {

    TransactionVerificationResult getCvvResult();

    TransactionVerificationResult getAvsZipCodeResult();

    TransactionVerificationResult getAvsStreetResult();
}
