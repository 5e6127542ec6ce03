/*
 * Unchecked ApplicationException subtype; ApplicationControllerAdvice answers with HTTP 400.
 */
package com.rallarel.spring.util.application.exception;

public class ApplicationEntityValidationException extends ApplicationException {
	
	public ApplicationEntityValidationException(String messageKey) {
		super(messageKey);
	}
}
