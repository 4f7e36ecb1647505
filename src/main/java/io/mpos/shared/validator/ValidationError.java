/*
 * Holds one validation failure as a numeric code and a text description, built through the static
 * create method, with value equality over both fields so equal errors match inside lists and sets.
 */
package io.mpos.shared.validator;

public class ValidationError {

    private int errorCode;
    private String errorInfo;

    /**
     * Private, so instances come only from create, which fills both fields.
     */
    private ValidationError() {
    }

    public static ValidationError create(String info, int errorCode) {
        ValidationError ve = new ValidationError();
        ve.errorInfo = info;
        ve.errorCode = errorCode;
        return ve;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ValidationError that = (ValidationError) o;

        if (errorCode != that.errorCode) return false;
        // Null-safe comparison: two errors with the same code and both infos null are equal.
        return errorInfo != null ? errorInfo.equals(that.errorInfo) : that.errorInfo == null;

    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal errors hash alike; with info null and code 5
        // the result is 31 * 0 + 5 = 5.
        int result = errorInfo != null ? errorInfo.hashCode() : 0;
        result = 31 * result + errorCode;
        return result;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    @Override
    public String toString() {
        return "ValidationError{" +
                "errorInfo='" + errorInfo + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }
}
