/*
 * Unchecked exception wrapping an MposError, either passed in or built as a DefaultMposError from
 * an ErrorType and optional debug text; its message combines that error's info and developer info.
 */
package io.mpos.errors;

import io.mpos.shared.errors.DefaultMposError;

public class MposRuntimeException extends RuntimeException{
	
	private static final long serialVersionUID = 4762667311442899739L;
	
	private final MposError mError;
	
	public MposRuntimeException(ErrorType type) {
		super();
		this.mError = new DefaultMposError(type);
	}
	
	public MposRuntimeException(ErrorType type, String debugInformation) {
		super();
		this.mError = new DefaultMposError(type, debugInformation);
	}
	
	public MposRuntimeException(MposError error) {
		super();
		this.mError = error;
	}
	
	public MposError getError() {
		return this.mError;
	}
	
	@Override
	public String getMessage() {
		String errorDeveloperInfo = this.mError.getDeveloperInfo();
		String errorInfo = this.mError.getInfo();
		// Null or empty developer info yields info alone; null info yields developer info;
		// otherwise info "A" and developer info "B" give "A, B".
		if(errorDeveloperInfo == null || errorDeveloperInfo.isEmpty()) {
			return errorInfo;
		}
		else if (errorInfo == null) {
			return errorDeveloperInfo;
		}
		else {
			return errorInfo + ", " + errorDeveloperInfo;
		}
	}

}
