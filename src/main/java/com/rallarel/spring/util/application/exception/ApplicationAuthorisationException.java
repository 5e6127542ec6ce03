/*
 * Unchecked ApplicationException subtype that ApplicationControllerAdvice maps to HTTP 403.
 */
package com.rallarel.spring.util.application.exception;

public class ApplicationAuthorisationException extends ApplicationException {
	
	public ApplicationAuthorisationException(String messageKey) {
		super(messageKey);
	}
}
