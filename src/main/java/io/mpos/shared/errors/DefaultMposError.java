package io.mpos.shared.errors;

import io.mpos.errors.ErrorSource;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;

/**
 * MposError is the class of the default {@link MposError} implementation.
 */
public final class DefaultMposError implements MposError {

    /**
     * The {@link ErrorType} of the error, which is the main information carrier.
     */
    private final ErrorType mErrorType;
    /**
     * The {@link ErrorSource} of the error, usually imported form the {@link ErrorType}
     */
    private ErrorSource mErrorSource;
    /**
     * The info String of the error, which contains localized information about the error, optional.
     */
    private String mInfo = null;
    /**
     * The developer info String, which contains extra information for a developer debugging the
     * integration, optional.
     */
    private String mDeveloperInfo = null;
    /**
     * The wrapped {@link Exception}, optional.
     */
    private Exception mException;

    /**
     * Constructor expecting a {@link ErrorType} only.
     *
     * @param errorType
     *         The {@link ErrorType} of the error.
     */
    public DefaultMposError(final ErrorType errorType) {
        this.mErrorType = errorType;
        // The source is copied from the error type once, so both fields agree at construction.
        this.mErrorSource = errorType.getErrorSource();

        // Localization failure only logs a warning; the error is still created, with a null info.
        try {
            LocalizationPromptParameters localizationPromptParameters = new LocalizationPromptParameters.Builder(mErrorType.getKey()).build();
            String[] errorMessages = LocalizationServer.getInstance().getCenteredLocalizationError(localizationPromptParameters);
            if(errorMessages != null && errorMessages.length > 0) {
                // Only the first localized line is kept, trimmed.
                mInfo = errorMessages[0].trim();
            }
        }
        catch(Exception ex) {
            Log.w("MposError", "No suitable localization found for key: " + mErrorType.getKey());
        }
    }

    /**
     * Constructor expecting a {@link ErrorType} and developerInfo String.
     *
     * @param errorType
     *         The {@link ErrorType} of the error.
     * @param developerInfo
     *         The developerInfo of the error.
     */
    public DefaultMposError(final ErrorType errorType, final String developerInfo) {
        // Developer info is set after the delegated constructor, so localization never sees it.
        this(errorType);
        this.mDeveloperInfo = developerInfo;
    }

    /**
     * Constructor expecting a {@link Exception} only. This implies an ErrorType of
     * {@link ErrorType#INTERNAL_INCONSISTENCY}, with the original Exception stored as well.
     *
     * @param exception
     *         The {@link Exception} wrapped by the error
     */
    public DefaultMposError(final Exception exception) {
        // The exception's localized message becomes the developer info; a null exception throws
        // here.
        this(ErrorType.INTERNAL_INCONSISTENCY, exception.getLocalizedMessage());
        this.mException = exception;
    }

    /**
     * Sets the passed Exception as the cause of the error and returns this instance.
     *
     * @param exception
     *         The {@link Exception} to add
     * @return This {@link DefaultMposError} instance
     */
    public DefaultMposError add(final Exception exception) {
        // Replaces any exception already stored, including one set by the exception constructor.
        this.mException = exception;
        return this;
    }

    /**
     * Equality covers all five fields, including localized info, so the same error type localized
     * differently is not equal.
     */
    @Override
    public boolean equals(final Object o) {
        if(this == o) {
            return true;
        }
        if(!(o instanceof DefaultMposError)) {
            return false;
        }

        final DefaultMposError that = (DefaultMposError) o;

        if(mErrorType != that.mErrorType) {
            return false;
        }
        if(mErrorSource != that.mErrorSource) {
            return false;
        }
        if(mInfo != null ? !mInfo.equals(that.mInfo) : that.mInfo != null) {
            return false;
        }
        if(mDeveloperInfo != null ? !mDeveloperInfo.equals(that.mDeveloperInfo) : that.mDeveloperInfo != null) {
            return false;
        }
        return mException != null ? mException.equals(that.mException) : that.mException == null;

    }

    @Override
    public String getDeveloperInfo() {
        return mDeveloperInfo;
    }

    @Override
    public ErrorSource getErrorSource() {
        return mErrorSource;
    }

    @Override
    public ErrorType getErrorType() {
        return mErrorType;
    }

    @Override
    public Exception getException() {
        return mException;
    }

    @Override
    public String getInfo() {
        return mInfo;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, combined with the usual 31 multiplier.
        int result = mErrorType != null ? mErrorType.hashCode() : 0;
        result = 31 * result + (mErrorSource != null ? mErrorSource.hashCode() : 0);
        result = 31 * result + (mInfo != null ? mInfo.hashCode() : 0);
        result = 31 * result + (mDeveloperInfo != null ? mDeveloperInfo.hashCode() : 0);
        result = 31 * result + (mException != null ? mException.hashCode() : 0);
        return result;
    }

    @Override
    public boolean isSdkError() {
        return true;
    }

    /**
     * Trimmed to match the constructor's handling of localized text.
     */
    public void setInfo(String mInfo) {
        this.mInfo = mInfo != null ? mInfo.trim() : null;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(mErrorType)
                .append("(")
                .append(mErrorSource)
                .append(")");
        if(mInfo != null) {
            builder.append(", info='")
                    .append(mInfo)
                    .append('\'');
        }
        if(mDeveloperInfo != null) {
            builder.append(", developerInfo='")
                    .append(mDeveloperInfo)
                    .append('\'');
        }
        if(mException != null) {
            builder.append(", exception='")
                    .append(mException.getLocalizedMessage())
                    .append('\'');
        }
        return builder.toString();
    }
}
