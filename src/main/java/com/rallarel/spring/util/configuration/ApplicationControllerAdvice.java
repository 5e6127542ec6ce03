/*
 * Turns exceptions raised while serving web requests into ResponseEntity responses. Each body is
 * an ErrorDto holding a title and a list of messages, both resolved through
 * ApplicationMessageService. Spring picks the @ExceptionHandler whose declared type is closest to
 * the thrown exception. ApplicationException subtypes therefore get their own status, other
 * ApplicationExceptions get 500, and anything else reaches handleUnkownException. Every path ends
 * in ResponseEntityExceptionHandler.handleExceptionInternal with the chosen status. Binding and
 * validation failures come in through the overridden base-class hooks, which receive their status
 * and headers from the base class.
 */
package com.rallarel.spring.util.configuration;

import com.rallarel.spring.util.application.common.ApplicationMessageService;
import com.rallarel.spring.util.application.exception.ApplicationAuthorisationException;
import com.rallarel.spring.util.application.exception.ApplicationCredentialsException;
import com.rallarel.spring.util.application.exception.ApplicationEntityNotFoundException;
import com.rallarel.spring.util.application.exception.ApplicationEntityValidationException;
import com.rallarel.spring.util.application.exception.ApplicationException;
import com.rallarel.spring.util.infrastructure.rest.dto.ErrorDto;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.TypeMismatchException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.TransactionSystemException;
import org.springframework.validation.BindException;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

@ControllerAdvice
public class ApplicationControllerAdvice extends ResponseEntityExceptionHandler {

	private static final Logger log = LoggerFactory.getLogger(ApplicationControllerAdvice.class);

	private ApplicationMessageService messageService;

	@Autowired
	public ApplicationControllerAdvice(ApplicationMessageService messageService) {
		this.messageService = messageService;
	}

	@InitBinder
	public void initBinder(WebDataBinder binder) {
		//Bind request values directly to fields instead of through setters
		binder.initDirectFieldAccess();
	}

	/**
	 * Catch-all handler: the full stack trace is logged at error level, but the client receives
	 * only the generic service.error title and the service.error.unknown message, never the
	 * exception's own text.
	 */
	@ExceptionHandler(Exception.class)
	protected ResponseEntity<Object> handleUnkownException(Exception ex, WebRequest request) {
		ErrorDto errorDto =  new ErrorDto(
				messageService.getMessage("service.error"),
				Arrays.asList(messageService.getMessage("service.error.unknown", "service.error.unknown"))
			);
		log.error("Exception", ex);
		return super.handleExceptionInternal(null, errorDto, null, HttpStatus.INTERNAL_SERVER_ERROR, request);
	}

	@ExceptionHandler(TransactionSystemException.class)
	protected ResponseEntity<Object> handleTransactionSystemException(Exception ex, WebRequest request) {
		//Check if the cause chain contains a constraint violation exception
		final int constraintViolationIndex = ExceptionUtils.indexOfType(ex, ConstraintViolationException.class);
		// ExceptionUtils.getThrowables lists the cause chain in the same order that indexOfType
		// counts. For example, for the chain TransactionSystemException, then RollbackException,
		// then ConstraintViolationException, the index is 2, and element 2 is the violation. Only
		// this branch logs here; the else branch logs inside handleUnkownException, so each path
		// logs once.
		if(constraintViolationIndex >= 0) {
			log.error("Exception", ex);
			final Throwable[] constraintViolation = ExceptionUtils.getThrowables(ex);
			return handleConstraintViolationException((ConstraintViolationException)constraintViolation[constraintViolationIndex], request);
		} else {
			return handleUnkownException(ex, request);
		}
	}
	
	/**
	 * Each violation's message becomes one list entry, and the response is 400 with no extra
	 * headers.
	 */
	@ExceptionHandler(ConstraintViolationException.class)
	protected ResponseEntity<Object> handleConstraintViolationException(ConstraintViolationException ex, WebRequest request) {
		return handleConstraintViolationList(ex.getConstraintViolations(), null, HttpStatus.BAD_REQUEST, request);
	}
	
	/**
	 * The exception's message is resolved as a message key. Unlike the other ApplicationException
	 * handlers, the title is validation.error, and the status is 400.
	 */
	@ExceptionHandler(ApplicationEntityValidationException.class)
	protected ResponseEntity<Object> handleApplicationEntityValidationException(ApplicationException ex, WebRequest request) {
		ErrorDto errorDto =  new ErrorDto(
				messageService.getMessage("validation.error"),
				Arrays.asList(messageService.getMessage(ex.getMessage(), ex.getMessage()))
			);
		return super.handleExceptionInternal(null, errorDto, null, HttpStatus.BAD_REQUEST, request);
	}
	
	@ExceptionHandler(ApplicationCredentialsException.class)
	protected ResponseEntity<Object> handleApplicationCredentialException(ApplicationException ex, WebRequest request) {
		ErrorDto errorDto =  new ErrorDto(
				messageService.getMessage("service.error"),
				Arrays.asList(messageService.getMessage(ex.getMessage(), ex.getMessage()))
			);
		return super.handleExceptionInternal(null, errorDto, null, HttpStatus.UNAUTHORIZED, request);
	}
	
	/**
	 * Same body as the credentials handler, but with status 403 instead of 401.
	 */
	@ExceptionHandler(ApplicationAuthorisationException.class)
	protected ResponseEntity<Object> handleApplicationAuthorisationException(ApplicationException ex, WebRequest request) {
		ErrorDto errorDto =  new ErrorDto(
				messageService.getMessage("service.error"),
				Arrays.asList(messageService.getMessage(ex.getMessage(), ex.getMessage()))
			);
		return super.handleExceptionInternal(null, errorDto, null, HttpStatus.FORBIDDEN, request);
	}
	
	/**
	 * A missing entity is answered with 422, not 404.
	 */
	@ExceptionHandler(ApplicationEntityNotFoundException.class)
	protected ResponseEntity<Object> handleApplicationEntityNotFoundException(ApplicationException ex, WebRequest request) {
		ErrorDto errorDto =  new ErrorDto(
				messageService.getMessage("service.error"),
				Arrays.asList(messageService.getMessage(ex.getMessage(), ex.getMessage()))
			);
		return super.handleExceptionInternal(null, errorDto, null, HttpStatus.UNPROCESSABLE_ENTITY, request);
	}
	
	/**
	 * This handler catches ApplicationException and any subtype without a closer handler,
	 * returning 500. Unlike the catch-all, it does not log.
	 */
	@ExceptionHandler(ApplicationException.class)
	protected ResponseEntity<Object> handleApplicationException(ApplicationException ex, WebRequest request) {
		ErrorDto errorDto =  new ErrorDto(
				messageService.getMessage("service.error"),
				Arrays.asList(messageService.getMessage(ex.getMessage(), ex.getMessage()))
			);
		return super.handleExceptionInternal(null, errorDto, null, HttpStatus.INTERNAL_SERVER_ERROR, request);
	}
	
	/**
	 * The list follows the set's iteration order, so message order is not guaranteed. Two
	 * violations with the same text produce two identical entries.
	 */
	private ResponseEntity<Object> handleConstraintViolationList(Set<ConstraintViolation<?>> constraintViolations, HttpHeaders headers, HttpStatus status, WebRequest request) {
		List<String> errorMessageList = constraintViolations
			.stream()
			.map(ConstraintViolation::getMessage)
			.collect(Collectors.toList());
			
		ErrorDto errorDto = new ErrorDto(
			messageService.getMessage("validation.error"),
			errorMessageList
		);
		return super.handleExceptionInternal(null, errorDto, headers, status, request);
	}
	
	@Override
	protected ResponseEntity<Object> handleMethodArgumentNotValid(MethodArgumentNotValidException ex, HttpHeaders headers, HttpStatus status, WebRequest request) {
		// Errors from a failed @Valid check on a request body go through the shared field and
		// global error handling.
		return handleObjectErrorList(ex.getBindingResult().getAllErrors(), headers, status, request);
	}
	
	@Override
	protected ResponseEntity<Object> handleBindException(BindException ex, HttpHeaders headers, HttpStatus status, WebRequest request) {
		// Errors from data binding, such as @ModelAttribute or query parameters, are reported the
		// same way as body validation errors.
		return handleObjectErrorList(ex.getAllErrors(), headers, status, request);
	}
	
	@Override
	protected ResponseEntity<Object> handleTypeMismatch(TypeMismatchException ex, HttpHeaders headers, HttpStatus status, WebRequest request) {
		// The message arguments are the rejected value and the simple name of the target type. For
		// example, "abc" sent for a Long parameter gives the arguments "abc" and "Long".
		ErrorDto errorDto =  new ErrorDto(
				messageService.getMessage("validation.error.type"),
				Arrays.asList(messageService.getMessage("validation.error.type.mismatch", new Object[]{ex.getValue(), ex.getRequiredType().getSimpleName()}))
		);
		return super.handleExceptionInternal(null, errorDto, headers, status, request);
	}

	private ResponseEntity<Object> handleObjectErrorList(List<ObjectError> errors, HttpHeaders headers, HttpStatus status, WebRequest request) {
		// Process all FieldError first, keeping the first message per field
		Map<String, String> fieldToErrorMessageMap = errors.stream()
				.filter(error -> error instanceof FieldError)
				.map(error -> (FieldError)error)
				.collect(Collectors.toMap(FieldError::getField, FieldError::getDefaultMessage, (first, second) -> first));
		ErrorDto errorDto = new ErrorDto(
			messageService.getMessage("validation.error"),
			fieldToErrorMessageMap
		);
		// If it's not a FieldError it's probably a custom message
		errorDto.getErrorList().addAll(errors.stream()
				.filter(error -> !(error instanceof FieldError))
				.map(DefaultMessageSourceResolvable::getDefaultMessage)
				.collect(Collectors.toList()));
		return super.handleExceptionInternal(null, errorDto, headers, status, request);
	}
}
