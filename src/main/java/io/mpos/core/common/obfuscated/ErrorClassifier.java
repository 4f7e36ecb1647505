package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;

/**
 * Tells the errors that mean the online authorization could not be reached at all.
 */
public final class ErrorClassifier {

    private ErrorClassifier() {
    }

    public static boolean isUnableToGoOnline(MposError error) {
        // A null error gives false. A server timeout is not counted, only the two unavailable
        // types.
        return error != null
                && (error.getErrorType() == ErrorType.SERVER_UNAVAILABLE
                || error.getErrorType() == ErrorType.SERVER_GATEWAY_UNAVAILABLE);
    }
}
