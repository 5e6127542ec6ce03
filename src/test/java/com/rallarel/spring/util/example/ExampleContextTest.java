/*
 * A base for integration tests that share one cached Spring context, with a test controller and
 * worker imported as beans. Subclasses get the pending action repository, MockMvc and the worker.
 * Only the repository is reset before each test. The worker's received list and the controller's
 * failure carry over between tests, so tests must not depend on their starting state.
 */
package com.rallarel.spring.util.example;

import com.rallarel.spring.util.application.common.ApplicationCommand;
import com.rallarel.spring.util.domain.action.PendingActionRepository;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.validation.Valid;

import lombok.Getter;
import lombok.Setter;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cloud.aws.messaging.listener.annotation.SqsListener;
import org.springframework.context.annotation.Import;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * The example application with the test's own controller and worker, shared by the tests that
 * need the whole context; pending actions start empty.
 */
@SpringBootTest(classes = ExampleApplication.class)
@AutoConfigureMockMvc
@Import({ExampleContextTest.ExampleController.class, ExampleContextTest.ExampleWorker.class})
public abstract class ExampleContextTest {

    @Autowired
    protected PendingActionRepository pendingActionRepository;

    @Autowired
    protected MockMvc mockMvc;

    @Autowired
    protected ExampleWorker worker;

    @BeforeEach
    void clearPendingActions() {
        pendingActionRepository.deleteAll();
    }

    @Getter
    public static class ExampleWorker {
        /**
         * The SQS listener thread writes to this list while test threads read it, hence a
         * copy-on-write list.
         */
        private final List<ExampleCommand> receivedList = new CopyOnWriteArrayList<>();
        /**
         * volatile so that a value set on the scheduler thread is seen by the polling test thread.
         */
        private volatile String scheduledThreadName;

        @Async
        public void fail(final ApplicationCommand command) {
            throw new IllegalStateException("failed");
        }

        /**
         * Returns the name of the executing thread so tests can see which pool ran the call.
         */
        @Async
        public CompletableFuture<String> asyncThreadName() {
            return CompletableFuture.completedFuture(Thread.currentThread().getName());
        }

        /**
         * The next run starts 100 ms after the previous one ends.
         */
        @Scheduled(fixedDelay = 100)
        public void tick() {
            scheduledThreadName = Thread.currentThread().getName();
        }

        @SqsListener(ExampleApplication.QUEUE)
        public void receive(final ExampleCommand command) {
            receivedList.add(command);
        }
    }

    @Setter
    @ResponseBody
    @RequestMapping("/example")
    public static class ExampleController {
        private RuntimeException failure;

        @PostMapping("/command")
        public ExampleCommand command(@Valid @RequestBody final ExampleCommand command) {
            return command;
        }

        @GetMapping("/number/{number}")
        public Long number(@PathVariable final Long number) {
            return number;
        }

        @GetMapping("/fail")
        public void fail() {
            throw failure;
        }
    }
}
