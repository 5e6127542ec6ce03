/*
 * Unchecked ApplicationException subtype that ApplicationControllerAdvice maps to HTTP 401.
 */
package com.rallarel.spring.util.application.exception;

public class ApplicationCredentialsException extends ApplicationException {
	
	public ApplicationCredentialsException(String messageKey) {
		super(messageKey);
	}
}
