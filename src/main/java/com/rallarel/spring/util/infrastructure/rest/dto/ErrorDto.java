/*
 * Carries the body of an error response: a heading plus either a list of messages or a map from
 * field name to message. Lombok generates the getters and toString, and there are no setters, so
 * the references are fixed once the object is built.
 */
package com.rallarel.spring.util.infrastructure.rest.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.ToString;

/**
 * ErrorDto for error responses.
 *
 */
@ToString
public class ErrorDto {

  /** the error heading */
  @Getter
  private String message;

  /** the error messages */
  @Getter
  private List<String> errorList;

  /** the field name to error message map */
  @Getter
  private Map<String, String> fieldErrorMap;


  /**
   * Constructor from a list of messages.
   * 
   * @param message the error heading.
   * @param errorList the error messages.
   */
  public ErrorDto(final String message, final List<String> errorList) {
    this.message = message;
    // The field error map stays null on this path, so readers of fieldErrorMap must handle null.
    this.errorList = errorList;
  }

  /**
   * Constructor from field errors; the error list starts empty and can be appended to.
   * 
   * @param message the error heading.
   * @param fieldErrorMap the field name to error message map.
   */
  public ErrorDto(final String message, final Map<String, String> fieldErrorMap) {
    this.message = message;
    this.fieldErrorMap = fieldErrorMap;
    // A fresh ArrayList is made here rather than taken from the caller, so it never aliases
    // another list.
    this.errorList = new ArrayList<>();
  }

}
