package io.mpos.shared.validator;

import java.util.ArrayList;
import java.util.List;

/**
 * Sequential executor of a list of {@link Validator}s, which collects validation details in a {@link ValidationResult}
 */
public class ValidationExecutor {

    private static final String TAG = "ValidationExecutor";
    /**
     * The context, result and list are per instance and never reset. Calling validate twice adds
     * more errors to the same result object and returns it again.
     */
    private ValidatorContext context = new ValidatorContext();
    private ValidationResult result = new ValidationResult();
    private List<Validator> validators = new ArrayList<>();
    private boolean failFast = false;

    private ValidationExecutor() {
    }

    public static ValidationExecutor create() {
        return new ValidationExecutor();
    }

    /**
     * If fail fast is configured, the execution of the list of validators will stop after the first validation error
     * @return the executor after having it configured to fail fast
     */
    public ValidationExecutor failFast() {
        this.failFast = true;
        return this;
    }

    public ValidationResult validate() {
        // With no validators, the untouched result is returned, which still reports success with
        // no errors.
        if (this.validators.isEmpty()) {
            return this.result;
        }

        // Validators reach the shared result through the context, so they can add their own errors
        // to it.
        this.context.setResult(result);
        try {
            for (Validator validator : this.validators) {
                if (!validator.validate(this.context)) {
                    this.result.setSuccess(false);
                    if (failFast) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            this.result.setSuccess(false);
            this.result.addError(ValidationError.create("Exception occurred during validation", 0));
        }
        return this.result;
    }

    /**
     * Adds a validator to this executor's list of validators to run
     * @param validator the validator
     * @return the executor with the added validator in its list of validators
     */
    public ValidationExecutor with(Validator validator) {
        this.validators.add(validator);
        return this;
    }

}
