package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;

/**
 * Sorts server errors by what they leave open. After a timeout, an unreachable server or an
 * unreadable answer the request may still have been carried out, so the outcome is inconclusive
 * and a lookup can recover it. Errors of a server that is only unavailable for now are worth
 * sending again; any other error is final.
 */
public final class ErrorStatusMapper {

    private ErrorStatusMapper() {
    }

    public static boolean isInconclusive(MposError error) {
        if (error == null) {
            return false;
        }
        ErrorType type = error.getErrorType();
        // An unavailable gateway is not inconclusive here, though it is retryable.
        return type == ErrorType.SERVER_TIMEOUT
                || type == ErrorType.SERVER_UNAVAILABLE
                || type == ErrorType.SERVER_INVALID_RESPONSE;
    }

    public static boolean isRecoverable(MposError error) {
        // Uses exactly the same set of errors as isInconclusive.
        return isInconclusive(error);
    }

    public static boolean isRetryable(ErrorType errorType) {
        // Takes a type rather than an error. SERVER_INVALID_RESPONSE is inconclusive but not
        // retryable, while SERVER_ERROR is retryable but not inconclusive.
        return errorType == ErrorType.SERVER_TIMEOUT
                || errorType == ErrorType.SERVER_UNAVAILABLE
                || errorType == ErrorType.SERVER_GATEWAY_UNAVAILABLE
                || errorType == ErrorType.SERVER_ERROR;
    }
}
