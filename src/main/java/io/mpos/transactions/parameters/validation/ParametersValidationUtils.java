/*
 * Checks an optional custom identifier: null passes, and any other value must be 0 to 256 letters,
 * digits, underscores or hyphens, or a parameter-invalid runtime exception is thrown.
 */
package io.mpos.transactions.parameters.validation;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;

import java.util.regex.Pattern;

public class ParametersValidationUtils {

	private static Pattern CUSTOM_ID_REGEX;

	public static boolean assertValidCustomIdentifier(String identifier){
		if(identifier == null){
			return true;
		}

		// The pattern is compiled on the first non-null call and reused after that.
		if(CUSTOM_ID_REGEX == null){
			CUSTOM_ID_REGEX = Pattern.compile("^[a-zA-Z0-9_-]{0,256}$");
		}
		// matches() needs the whole string to fit, so "" passes and "a b" fails.
		if(!CUSTOM_ID_REGEX.matcher(identifier).matches()){
			throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, String.format("custom identifier '%s' needs to follow the pattern '%s'", identifier, CUSTOM_ID_REGEX.toString()));
		}

		return true;
	}
}
