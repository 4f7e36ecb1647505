package io.mpos.errors;

/**
 * An error of the SDK: its type and source, a text for the user, a text for the developer and the
 * exception behind it, if any.
 */
public interface MposError {

    ErrorType getErrorType();

    ErrorSource getErrorSource();

    String getInfo();

    String getDeveloperInfo();

    /**
     * Absent when no exception lies behind the error.
     */
    Exception getException();

    boolean isSdkError();
}
