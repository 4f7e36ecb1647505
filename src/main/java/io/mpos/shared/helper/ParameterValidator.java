/*
 * Validates parameter lists against a parallel list of names used in error messages. The i-th
 * parameter is paired with the i-th name, and the first failure throws an MposRuntimeException
 * wrapping a DefaultMposError.
 */
package io.mpos.shared.helper;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.shared.errors.DefaultMposError;

import java.util.Iterator;
import java.util.List;

public final class ParameterValidator {

    public static void checkEmpty(List<String> params, List<String> errorMessages) {
        Iterator<String> iterParam = params.iterator();
        Iterator<String> iterError = errorMessages.iterator();
        // The lists are walked in step, and the walk stops at the end of the shorter one.
        // Parameters beyond the last name are never checked.
        while (iterParam.hasNext() && iterError.hasNext()) {
            String param = iterParam.next();
            String error = iterError.next();
            if (param.isEmpty()) {
                throwException(ErrorType.PARAMETER_INVALID, error + " is empty");
            }
        }
    }

    public static void checkNull(List<Object> params, List<String> errorMessages) {
        Iterator<Object> iterParam = params.iterator();
        Iterator<String> iterError = errorMessages.iterator();
        while (iterParam.hasNext() && iterError.hasNext()) {
            Object param = iterParam.next();
            String error = iterError.next();
            if (param == null) {
                throwException(ErrorType.PARAMETER_MISSING, error + " is null");
            }
        }
    }

    public static void checkNullOrEmpty(List<String> params, List<String> errorMessages) {
        // The null check runs first, so checkEmpty never calls isEmpty on a null entry. The raw
        // cast lets a List<String> pass where a List<Object> is expected.
        checkNull((List) params, errorMessages);
        checkEmpty(params, errorMessages);
    }

    private static void throwException(ErrorType errorType, String message) {
        DefaultMposError error = new DefaultMposError(errorType, message);
        throw new MposRuntimeException(error);
    }
}
