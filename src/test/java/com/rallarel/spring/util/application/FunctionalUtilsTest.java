/*
 * Checks FunctionalUtils inside the shared example context. Failed futures from execAndCatch, and
 * failed @Async methods, end up as stored pending actions. exec unwraps a result or rethrows the
 * original cause. The wrapper, build and execute helpers turn checked exceptions into either a
 * given exception or a plain RuntimeException. The base class empties the pending action
 * repository before each test, so row counts start at zero.
 */
package com.rallarel.spring.util.application;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.awaitility.Awaitility.await;

import com.rallarel.spring.util.application.common.ApplicationExceptionHandler;
import com.rallarel.spring.util.application.exception.ApplicationException;
import com.rallarel.spring.util.example.ExampleCommand;
import com.rallarel.spring.util.example.ExampleContextTest;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class FunctionalUtilsTest extends ExampleContextTest {

    /**
     * One shared instance, so isSameAs can prove the helpers throw exactly the exception they were
     * given and not a new one.
     */
    private static final ApplicationException FAILED = new ApplicationException("service.error");

    @Autowired
    private ApplicationExceptionHandler exceptionHandler;

    @Test
    void failedFutureStoresItsCommand() {
        FunctionalUtils.execAndCatch(command -> CompletableFuture.failedFuture(new IOException("failed")), new ExampleCommand("later"));

        // The row may appear after execAndCatch returns, so the test polls until it exists instead
        // of asserting at once.
        await().until(() -> pendingActionRepository.count() == 1);
        // The stored action is the command's class name, which is ExampleCommand's default action.
        assertThat(pendingActionRepository.findAll().iterator().next().getAction()).isEqualTo(ExampleCommand.class.getName());
    }

    @Test
    void execReturnsTheValueOrRethrowsTheCause() throws Throwable {
        final String value = FunctionalUtils.exec(command -> CompletableFuture.completedFuture(command.getName()), new ExampleCommand("done"));

        assertThat(value).isEqualTo("done");
        // The thrown exception is the future's own IOException, not a wrapper around it.
        assertThatThrownBy(() -> FunctionalUtils.exec(command -> CompletableFuture.failedFuture(new IOException("failed")), new ExampleCommand("x")))
            .isInstanceOf(IOException.class)
            .hasMessage("failed");
    }

    @Test
    void failedAsyncMethodStoresItsCommandUnlessItsActionIsBlank() {
        // This calls the async uncaught exception handler directly, with a null method. A
        // whitespace-only action counts as blank, so nothing is stored, and this can be checked at
        // once.
        exceptionHandler.handleUncaughtException(new IllegalStateException("failed"), null, new ExampleCommand("blank") {
            @Override
            public String getAction() {
                return " ";
            }
        });
        assertThat(pendingActionRepository.count()).isZero();

        // This goes through the real @Async proxy, so the handler runs on another thread and the
        // test has to wait for the row.
        worker.fail(new ExampleCommand("async"));

        await().until(() -> pendingActionRepository.count() == 1);
    }

    @Test
    void checkedFailuresBecomeTheGivenException() {
        assertThatThrownBy(() -> FunctionalUtils.wrapper(text -> {
            throw new IOException("failed");
        }, FAILED).apply("x")).isSameAs(FAILED);
        assertThatThrownBy(() -> FunctionalUtils.build(() -> {
            throw new IOException("failed");
        }, FAILED)).isSameAs(FAILED);
        assertThatThrownBy(() -> FunctionalUtils.execute(() -> {
            throw new IOException("failed");
        }, FAILED)).isSameAs(FAILED);
        // When nothing is thrown, build passes back the supplier's value.
        assertThat(FunctionalUtils.build(() -> "built", FAILED)).isEqualTo("built");
    }

    @Test
    void wrapperKeepsTheCauseAndNotNegates() throws Exception {
        final IOException failure = new IOException("failed");

        assertThatThrownBy(() -> FunctionalUtils.wrapper(text -> {
            throw failure;
        }).apply("x")).isExactlyInstanceOf(RuntimeException.class).hasCause(failure);
        // not inverts the predicate: " " is blank, so the result is false.
        assertThat(FunctionalUtils.<String>not(String::isBlank).test(" ")).isFalse();
    }
}
