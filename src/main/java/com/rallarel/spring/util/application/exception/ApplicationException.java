/*
 * Unchecked base exception whose message text is a message key.
 */
package com.rallarel.spring.util.application.exception;

public class ApplicationException extends RuntimeException {
	
	public ApplicationException(String messageKey) {
		super(messageKey);
	}
}
