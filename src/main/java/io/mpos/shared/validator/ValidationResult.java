/*
 * Collects the outcome of a validation run: a success flag that starts true and an ordered list of
 * ValidationError entries. The flag and the list are set on their own, so a caller such as
 * ValidationExecutor clears the flag and adds errors as separate steps. Equality and hashing cover
 * both the flag and the list.
 */
package io.mpos.shared.validator;

import java.util.ArrayList;
import java.util.List;

public class ValidationResult {

    private boolean success = true;
    private List<ValidationError> errors = new ArrayList<>();

    /**
     * Does not touch success; an added error leaves the result successful until setSuccess(false)
     * is called.
     */
    public void addError(ValidationError ve) {
        this.errors.add(ve);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ValidationResult that = (ValidationResult) o;

        if (success != that.success) return false;
        return errors != null ? errors.equals(that.errors) : that.errors == null;

    }

    /**
     * Each info is followed by a comma, so infos "a" and "b" give "a,b,", an empty list gives "",
     * and a null info appends "null".
     */
    public String getErrorInfoConcat() {
        StringBuilder sb = new StringBuilder();
        for (ValidationError ve : this.errors) {
            sb.append(ve.getErrorInfo());
            sb.append(",");
        }
        return sb.toString();
    }

    /**
     * Returns the held list itself, so changes made through it change this result.
     */
    public List<ValidationError> getErrors() {
        return errors;
    }

    @Override
    public int hashCode() {
        int result1 = (success ? 1 : 0);
        // A null list, possible through setErrors, hashes as 0, matching the null case in equals.
        result1 = 31 * result1 + (errors != null ? errors.hashCode() : 0);
        return result1;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setErrors(List<ValidationError> errors) {
        this.errors = errors;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return "ValidationResult{" +
                "success=" + success +
                ", errors=" + errors +
                '}';
    }
}
