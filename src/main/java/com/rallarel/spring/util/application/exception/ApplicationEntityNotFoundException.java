/*
 * Unchecked ApplicationException subtype that ApplicationControllerAdvice maps to HTTP 422.
 */
package com.rallarel.spring.util.application.exception;

public class ApplicationEntityNotFoundException extends ApplicationException {
	
	public ApplicationEntityNotFoundException(String messageKey) {
		super(messageKey);
	}
}
