package io.mpos.shared.validator;

/**
 * One rule of a validation run. It returns false when the rule is broken and adds its errors to the
 * context's result.
 */
public interface Validator {

    /**
     * The context is shared by every validator of the run, so errors added here accumulate with
     * those of the others.
     */
    boolean validate(ValidatorContext context);
}
