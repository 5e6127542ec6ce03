/*
 * Sends requests through MockMvc to the example controller and checks the JSON error bodies the
 * controller advice builds. Each body has a heading in message, details in errorList or
 * fieldErrorMap, and a status chosen by the exception type. Message keys are resolved through the
 * message source, and an unknown key comes through as given. The controller bean is shared across
 * runs, so each case sets the failure it wants thrown.
 */
package com.rallarel.spring.util.configuration;

import static org.junit.jupiter.params.provider.Arguments.arguments;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.rallarel.spring.util.application.exception.ApplicationAuthorisationException;
import com.rallarel.spring.util.application.exception.ApplicationCredentialsException;
import com.rallarel.spring.util.application.exception.ApplicationEntityNotFoundException;
import com.rallarel.spring.util.application.exception.ApplicationEntityValidationException;
import com.rallarel.spring.util.application.exception.ApplicationException;
import com.rallarel.spring.util.example.ExampleCommand;
import com.rallarel.spring.util.example.ExampleContextTest;

import java.util.Set;
import java.util.stream.Stream;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.Validation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.transaction.TransactionSystemException;

class ApplicationControllerAdviceTest extends ExampleContextTest {

    /**
     * These are the texts that the keys used below must resolve to in the service's messages.
     */
    private static final String SERVICE_ERROR = "The service could not handle the request";
    private static final String VALIDATION_ERROR = "The request is not valid";
    private static final String FILE_NOT_FOUND = "The file was not found";

    /**
     * The same controller bean that MockMvc calls, so setting its failure changes what
     * /example/fail throws.
     */
    @Autowired
    private ExampleController controller;

    @Test
    void invalidBodyGivesFieldMessages() throws Exception {
        // A whitespace-only name breaks @NotBlank, so validation rejects the body before the
        // method runs and puts a message under the name field.
        mockMvc.perform(post("/example/command").contentType(MediaType.APPLICATION_JSON).content("{\"name\":\" \"}"))
            .andExpect(status().isBadRequest())
            .andExpect(jsonPath("$.message").value(VALIDATION_ERROR))
            .andExpect(jsonPath("$.fieldErrorMap.name").isNotEmpty());
    }

    @Test
    void wrongPathTypeGivesMismatchText() throws Exception {
        // abc cannot convert to Long, which gives 400 with the bad value and the target type in
        // the text.
        mockMvc.perform(get("/example/number/abc"))
            .andExpect(status().isBadRequest())
            .andExpect(jsonPath("$.message").value("A value has the wrong type"))
            .andExpect(jsonPath("$.errorList[0]").value("The value abc is not a valid Long"));
    }

    static Stream<Arguments> failures() {
        // Validates a command with an empty name to get a real violation set; its first message is
        // the expected error text.
        final Set<ConstraintViolation<ExampleCommand>> violations = Validation.buildDefaultValidatorFactory()
            .getValidator()
            .validate(new ExampleCommand(""));
        // The same key under different exception types shows that the status and heading come from
        // the type alone: 401, 403, 422, 400 and 500.
        return Stream.of(
            arguments(new ApplicationCredentialsException("service.error.file-not-found"), 401, SERVICE_ERROR, FILE_NOT_FOUND),
            arguments(new ApplicationAuthorisationException("service.error.file-not-found"), 403, SERVICE_ERROR, FILE_NOT_FOUND),
            arguments(new ApplicationEntityNotFoundException("service.error.file-not-found"), 422, SERVICE_ERROR, FILE_NOT_FOUND),
            arguments(new ApplicationEntityValidationException("service.error.file-not-found"), 400, VALIDATION_ERROR, FILE_NOT_FOUND),
            arguments(new ApplicationException("unknown.key"), 500, SERVICE_ERROR, "unknown.key"),
            arguments(new TransactionSystemException("commit failed", new ConstraintViolationException(violations)), 400,
                VALIDATION_ERROR, violations.iterator().next().getMessage()),
            arguments(new IllegalStateException("failed"), 500, SERVICE_ERROR, "An unexpected error occurred"));
    }

    @ParameterizedTest
    @MethodSource("failures")
    void failureGivesItsStatusAndText(final RuntimeException failure, final int status, final String message, final String error)
        throws Exception {
        // The controller is a singleton, so each case must set its own failure before calling.
        controller.setFailure(failure);

        mockMvc.perform(get("/example/fail"))
            .andExpect(status().is(status))
            .andExpect(jsonPath("$.message").value(message))
            .andExpect(jsonPath("$.errorList[0]").value(error));
    }
}
