/*
 * Static helpers that run asynchronous commands and turn code throwing checked exceptions into
 * plain functions. The pending-action service is injected through the Spring constructor into a
 * static field, so execAndCatch depends on the container having built this component. Commands
 * that fail in execAndCatch are handed to that service when their action is not blank. The
 * wrapper, build and execute helpers log the failure and throw the given ApplicationException or a
 * RuntimeException instead.
 */
package com.rallarel.spring.util.application;

import com.rallarel.spring.util.application.common.ApplicationCommand;
import com.rallarel.spring.util.application.exception.ApplicationException;
import com.rallarel.spring.util.application.functional.ExecuterWithException;
import com.rallarel.spring.util.application.functional.FunctionWithException;
import com.rallarel.spring.util.application.functional.SupplierWithException;
import com.rallarel.spring.util.service.action.PendingActionService;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;
import java.util.function.Predicate;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class FunctionalUtils {

    /**
     * Static so the static helpers can reach it; it stays null until Spring calls the constructor.
     */
    private static PendingActionService pendingActionService;

    @Autowired
    protected FunctionalUtils(PendingActionService pendingActionService) {
        FunctionalUtils.pendingActionService = pendingActionService;
    }

    /**
     * Does not wait: the returned future is dropped, and the handler runs later on the common
     * pool, logging the cause and storing the command for retry.
     */
    public static <T, R extends ApplicationCommand> void execAndCatch(
        final Function<R, CompletableFuture<T>> function,
        final R command) {

        function.apply(command)
            .handleAsync(((r, e) -> {
                if (e != null) {
                    // failed commands with an action are stored to be retried later
                    if (StringUtils.isNotBlank(command.getAction())) {
                        pendingActionService.savePengingAction(command);
                    }
                    log.info("Can't execute command", e.getCause());
                }
                return r;
            }));
    }

    /**
     * Blocks until the future completes; an ExecutionException is unwrapped so the caller sees the
     * exception that failed the task.
     */
    public static <T, R extends ApplicationCommand> T exec(
        final FunctionWithException<R, CompletableFuture<T>, Exception> function,
        final R command) throws Throwable {

        try {
            return function.apply(command)
                .get();
        } catch (final ExecutionException e) {
            throw e.getCause();
        }
    }

    /**
     * Every failure of the returned function throws the same ApplicationException instance, so the
     * original exception is seen only in the log.
     */
    public static <T, R, E extends Exception> Function<T, R> wrapper(
        final FunctionWithException<T, R, E> fe,
        ApplicationException exception) {
        return arg -> {
            try {
                return fe.apply(arg);
            } catch (final Exception e) {
                log.error("Exception", e);
                throw exception;
            }
        };
    }

    public static <R, E extends Exception> R build(
        final SupplierWithException<R, E> fe,
        ApplicationException exception) {
        try {
            return fe.apply();
        } catch (final Exception e) {
            log.error("Exception", e);
            throw exception;
        }
    }

    public static <R, E extends Exception> void execute(
        final ExecuterWithException<E> fe,
        ApplicationException exception) {
        try {
            fe.apply();
        } catch (final Exception e) {
            log.error("Exception", e);
            throw exception;
        }
    }

    /**
     * Unlike the variant above, the original exception is kept as the cause of the
     * RuntimeException.
     */
    public static <T, R, E extends Exception> Function<T, R> wrapper(final FunctionWithException<T, R, E> fe) throws Exception {
        return arg -> {
            try {
                return fe.apply(arg);
            } catch (final Exception e) {
                log.error("Exception", e);
                throw new RuntimeException(e);
            }
        };
    }

    /**
     * Lets a method reference be negated inline, as in filter(not(String::isEmpty)).
     */
    public static <T> Predicate<T> not(Predicate<T> t) {
        return t.negate();
    }
}
