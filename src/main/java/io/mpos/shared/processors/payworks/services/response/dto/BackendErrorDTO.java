/*
 * Carries an error response as a status string plus a nested Error holding description, origin,
 * developer description and code strings. Neither class overrides equals or hashCode, so two
 * instances are equal only when they are the same object. The outer toString embeds the nested
 * Error's own toString.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

public class BackendErrorDTO {
    /**
     * Both fields are package-private and stay null until the setters or same-package code fill
     * them.
     */
    String status;
    Error error;

    public Error getError() {
        return error;
    }

    public String getStatus() {
        return status;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "BackendErrorDTO{" +
                "status='" + status + '\'' +
                ", error=" + error +
                '}';
    }

    /**
     * Static nested, so it can be built without an outer BackendErrorDTO instance.
     */
    public static class Error {
        String errorDescription;
        String errorOrigin;
        String errorDeveloperDescription;
        String errorCode;

        public String getErrorCode() {
            return errorCode;
        }

        public String getErrorDescription() {
            return errorDescription;
        }

        public String getErrorDeveloperDescription() {
            return errorDeveloperDescription;
        }

        public String getErrorOrigin() {
            return errorOrigin;
        }

        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }

        public void setErrorDescription(String errorDescription) {
            this.errorDescription = errorDescription;
        }

        public void setErrorDeveloperDescription(String errorDeveloperDescription) {
            this.errorDeveloperDescription = errorDeveloperDescription;
        }

        public void setErrorOrigin(String errorOrigin) {
            this.errorOrigin = errorOrigin;
        }

        @Override
        public String toString() {
            // Each string is wrapped in single quotes, so a missing value prints as 'null' rather
            // than being skipped.
            return "Error{" +
                    "errorDescription='" + errorDescription + '\'' +
                    ", errorOrigin='" + errorOrigin + '\'' +
                    ", errorDeveloperDescription='" + errorDeveloperDescription + '\'' +
                    ", errorCode='" + errorCode + '\'' +
                    '}';
        }
    }
}
