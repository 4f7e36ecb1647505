package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.transactions.TransactionStatusDetailsCodes;

/**
 * The codes that validation errors of offline transactions carry, with the error each one becomes.
 * Code 0 is the failure of the validation run itself.
 */
public enum ValidationErrorCode {

    VALIDATION_FAILED(0, ErrorType.INTERNAL_INCONSISTENCY, TransactionStatusDetailsCodes.UNKNOWN);

    private final int errorCode;
    private final ErrorType errorType;
    private final TransactionStatusDetailsCodes statusDetailsCode;

    ValidationErrorCode(int errorCode, ErrorType errorType, TransactionStatusDetailsCodes statusDetailsCode) {
        this.errorCode = errorCode;
        this.errorType = errorType;
        this.statusDetailsCode = statusDetailsCode;
    }

    /**
     * An unknown code is taken as a failure of the validation run.
     */
    public static ValidationErrorCode fromErrorCode(int errorCode) {
        for (ValidationErrorCode code : values()) {
            if (code.errorCode == errorCode) {
                return code;
            }
        }
        // Only code 0 is defined, so every code, known or not, maps to VALIDATION_FAILED.
        return VALIDATION_FAILED;
    }

    public MposError createError(String info) {
        // The status details code is not put into the error; callers read it through
        // getStatusDetailsCode.
        return new DefaultMposError(errorType, info);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public TransactionStatusDetailsCodes getStatusDetailsCode() {
        return statusDetailsCode;
    }
}
