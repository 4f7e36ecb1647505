package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.AbortReason;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;

/**
 * Helper for centralized abort reason handling.
 */
public final class TransactionAbortHelper {

    /**
     * Retrieves the corresponding status details code to an abort reason.
     *
     * @param abortReason abort reason that occurred
     * @return corresponding code that indicates the reason of the abort
     * @throws MposRuntimeException if an unsupported abort reason is passed.
     */
    public static TransactionStatusDetailsCodes getStatusDetailsCode(AbortReason abortReason) {
        // A null abortReason makes this switch throw NullPointerException before any case is
        // matched; any reason not listed below is rejected as an invalid parameter.
        switch (abortReason) {
            case MERCHANT_ABORTED:
                return TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED;
            case ACCESSORY_ERROR:
                return TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR;
            case ACCESSORY_NOT_WHITELISTED:
                return TransactionStatusDetailsCodes.ERROR_SERVER_ACCESSORY_NOT_ASSIGNED_TO_MERCHANT;
            default:
                throw new MposRuntimeException(ErrorType.PARAMETER_INVALID);
        }
    }

    /**
     * Applies the abort reason's according status and status details to a transaction.
     *
     * @param abortReason abort reason that occurred
     * @param transaction transaction containing status and status details that should be updated
     */
    public static void applyAbortReason(AbortReason abortReason, DefaultTransaction transaction) {
        // Keep these cases in step with getStatusDetailsCode. Unlike that method there is no
        // default branch, so an unlisted reason leaves the transaction's status and details
        // unchanged instead of throwing.
        switch (abortReason) {
            case MERCHANT_ABORTED:
                // Only a merchant abort gives status ABORTED; both accessory reasons below give
                // ERROR.
                transaction.setStatus(TransactionStatus.ABORTED);
                transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);
                break;
            case ACCESSORY_ERROR:
                transaction.setStatus(TransactionStatus.ERROR);
                transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
                break;
            case ACCESSORY_NOT_WHITELISTED:
                transaction.setStatus(TransactionStatus.ERROR);
                transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_SERVER_ACCESSORY_NOT_ASSIGNED_TO_MERCHANT);
                break;
        }
    }
}
