package io.mpos.shared.validator;

/**
 * Handed to every validator of one run; gives access to the shared result so validators can add
 * their errors to it.
 */
public class ValidatorContext {

    /**
     * This stays null until setResult is called. Validators that add errors need it set before the
     * run starts.
     */
    private ValidationResult result;

    public ValidationResult getResult() {
        return result;
    }

    public void setResult(ValidationResult result) {
        this.result = result;
    }
}
