/*
 * Stores the CVV, zip code and street results of a transaction, fixed at construction, and folds
 * them into a single AskForMotoResultConfirmation value for the merchant to confirm.
 */
package io.mpos.shared.transactions;

import io.mpos.transactions.TransactionVerificationResult;
import io.mpos.transactions.TransactionVerificationResults;

/**
 * The results of the CVV and address (zip code and street) checks of a transaction.
 */
public class DefaultTransactionVerificationResults implements TransactionVerificationResults {

    private final TransactionVerificationResult mCvvResult;
    private final TransactionVerificationResult mAvsZipCodeResult;
    private final TransactionVerificationResult mAvsStreetResult;

    public DefaultTransactionVerificationResults(TransactionVerificationResult cvvResult,
                                                 TransactionVerificationResult avsZipCodeResult,
                                                 TransactionVerificationResult avsStreetResult) {
        mCvvResult = cvvResult;
        mAvsZipCodeResult = avsZipCodeResult;
        mAvsStreetResult = avsStreetResult;
    }

    @Override
    public TransactionVerificationResult getCvvResult() {
        return mCvvResult;
    }

    @Override
    public TransactionVerificationResult getAvsZipCodeResult() {
        return mAvsZipCodeResult;
    }

    @Override
    public TransactionVerificationResult getAvsStreetResult() {
        return mAvsStreetResult;
    }

    /**
     * One outcome for the merchant: which of the checks passed, none of them, or none checked at
     * all. The address matches when both its zip code and its street passed.
     */
    public AskForMotoResultConfirmation getCombinedMotoResult() {
        boolean cvvMatch = mCvvResult == TransactionVerificationResult.PASSED;
        // The address counts as matched only when both parts passed; a zip code that PASSED with a
        // street that is NOT_PASSED gives no address match.
        boolean addressMatch = mAvsZipCodeResult == TransactionVerificationResult.PASSED
                && mAvsStreetResult == TransactionVerificationResult.PASSED;
        // The cases are tested in order, so a full match wins first; with cvv PASSED, zip PASSED
        // and street NOT_PASSED the result is CVV_MATCH_ONLY.
        if (cvvMatch && addressMatch) {
            return AskForMotoResultConfirmation.ALL_MATCH;
        } else if (cvvMatch) {
            return AskForMotoResultConfirmation.CVV_MATCH_ONLY;
        } else if (addressMatch) {
            return AskForMotoResultConfirmation.ADDRESS_MATCH_ONLY;
        } else if (isChecked(mCvvResult) || isChecked(mAvsZipCodeResult) || isChecked(mAvsStreetResult)) {
            return AskForMotoResultConfirmation.NO_DATA_MATCHES;
        }
        // When no result is PASSED or NOT_PASSED, for example all three are null, the checks count
        // as not done.
        return AskForMotoResultConfirmation.DATA_NOT_CHECKED;
    }

    /**
     * Any value other than PASSED or NOT_PASSED, null included, counts as not checked.
     */
    private static boolean isChecked(TransactionVerificationResult result) {
        return result == TransactionVerificationResult.PASSED || result == TransactionVerificationResult.NOT_PASSED;
    }

    @Override
    public String toString() {
        return "DefaultTransactionVerificationResults{" +
                "mCvvResult=" + mCvvResult +
                ", mAvsZipCodeResult=" + mAvsZipCodeResult +
                ", mAvsStreetResult=" + mAvsStreetResult +
                '}';
    }
}
