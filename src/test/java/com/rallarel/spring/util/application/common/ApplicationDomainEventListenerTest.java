/*
 * Tests how ApplicationDomainEventListener runs command actions. A command whose executer throws
 * is saved as a pending action. In a list, interrupting mode stops at the first failure and stores
 * that command plus every later one without running them. Non-interrupting mode runs every command
 * and stores only the failures. ranList records which executers actually ran, and storedNames
 * reads the stored commands back from the repository.
 */
package com.rallarel.spring.util.application.common;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.rallarel.spring.util.application.common.ApplicationCommand.CommandExecuter;
import com.rallarel.spring.util.application.common.ApplicationDomainEventListener.CommandAction;
import com.rallarel.spring.util.application.exception.ApplicationException;
import com.rallarel.spring.util.domain.action.PendingAction;
import com.rallarel.spring.util.example.ExampleCommand;
import com.rallarel.spring.util.example.ExampleContextTest;
import com.rallarel.spring.util.service.action.PendingActionService;
import com.rallarel.spring.util.service.action.dto.PendingActionDto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ApplicationDomainEventListenerTest extends ExampleContextTest {

    /**
     * This is an instance field, and JUnit makes a new test instance per method, so it starts
     * empty in each test.
     */
    private final List<String> ranList = new ArrayList<>();
    private final CommandExecuter<ExampleCommand> succeeding = command -> ranList.add(command.getName());
    private final CommandExecuter<ExampleCommand> failing = command -> {
        // The name is recorded before throwing, so ranList shows the command was attempted even
        // though it failed.
        ranList.add(command.getName());
        throw new IOException("failed");
    };

    @Autowired
    private PendingActionService pendingActionService;

    private ApplicationDomainEventListener<ApplicationDomainEvent<PendingActionDto>> listener() {
        // An anonymous subclass with an empty handleEvent, because only the inherited command
        // handling is under test.
        return new ApplicationDomainEventListener<>(pendingActionService) {
            @Override
            public void handleEvent(final ApplicationDomainEvent<PendingActionDto> event) {
            }
        };
    }

    private List<String> storedNames() {
        final List<String> names = new ArrayList<>();
        for (final PendingAction pendingAction : pendingActionRepository.findAll()) {
            // Reads the name back out of the stored JSON form of the command.
            names.add(pendingAction.getCommand().get("name").asText());
        }
        return names;
    }

    @Test
    void failingCommandIsStored() {
        listener().handleCommand(new CommandAction<>(failing, new ExampleCommand("single")));

        assertThat(storedNames()).containsExactly("single");
    }

    @Test
    void interruptingStoresTheFailedAndTheRemainingCommandsWithoutRunningThem() {
        listener().handleCommand(List.of(
            new CommandAction<>(succeeding, new ExampleCommand("first")),
            new CommandAction<>(failing, new ExampleCommand("second")),
            new CommandAction<>(succeeding, new ExampleCommand("third"))), true);

        // third never ran, yet it is stored next to the failing second so that it can be retried
        // later.
        assertThat(ranList).containsExactly("first", "second");
        // The order is not asserted because the repository gives no defined order.
        assertThat(storedNames()).containsExactlyInAnyOrder("second", "third");
    }

    @Test
    void withoutInterruptingAllCommandsRun() {
        listener().handleCommand(List.of(
            new CommandAction<>(failing, new ExampleCommand("first")),
            new CommandAction<>(succeeding, new ExampleCommand("second"))), false);

        assertThat(ranList).containsExactly("first", "second");
        // The succeeding command ran and was not stored; only the failure was kept.
        assertThat(storedNames()).containsExactly("first");
    }

    @Test
    void failingCommandWithoutActionStopsAnInterruptingList() {
        // An empty action gives the failing command nothing to be stored under.
        final ExampleCommand blank = new ExampleCommand("blank") {
            @Override
            public String getAction() {
                return "";
            }
        };

        // Such a command cannot be saved, so an ApplicationException with the empty-action key
        // escapes the listener.
        assertThatThrownBy(() -> listener().handleCommand(List.of(
            new CommandAction<>(failing, blank),
            new CommandAction<>(succeeding, new ExampleCommand("second"))), true))
            .isInstanceOf(ApplicationException.class)
            .hasMessage("application.command.empty-action");
        // The interruption stops the list: second never runs, and no row is written for either
        // command.
        assertThat(ranList).containsExactly("blank");
        assertThat(storedNames()).isEmpty();
    }
}
