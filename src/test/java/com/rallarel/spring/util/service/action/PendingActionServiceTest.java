/*
 * Tests how PendingActionService stores failed commands as pending actions. A command is saved as
 * JSON under its action name and a hash. Saving the same action and payload again updates the one
 * row instead of adding another. A command that cannot be turned into JSON is refused and nothing
 * is saved.
 */
package com.rallarel.spring.util.service.action;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.rallarel.spring.util.application.exception.ApplicationException;
import com.rallarel.spring.util.domain.action.PendingAction;
import com.rallarel.spring.util.example.ExampleCommand;
import com.rallarel.spring.util.example.ExampleContextTest;
import com.rallarel.spring.util.service.action.dto.PendingActionDto;

import java.time.Duration;
import java.time.Instant;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class PendingActionServiceTest extends ExampleContextTest {

    /**
     * ExampleCommand's default action is its class name.
     */
    private static final String ACTION = ExampleCommand.class.getName();

    @Autowired
    private PendingActionService pendingActionService;

    @Test
    void failedCommandIsStoredOnceAndRescheduled() {
        final Instant before = Instant.now();
        pendingActionService.savePengingAction(new ExampleCommand("room"));

        final PendingAction stored = pendingActionRepository.findAll().iterator().next();
        assertThat(stored.getAction()).isEqualTo(ACTION);
        // A new row starts with 3 retries left and is due at once, at its save time.
        assertThat(stored.getRetryLeft()).isEqualTo(3);
        assertThat(stored.getNextRetryTime()).isBetween(before, Instant.now());
        assertThat(stored.getCommand().get("name").asText()).isEqualTo("room");

        final PendingActionDto dto = new PendingActionDto(stored);
        assertThat(dto.getCreationTimestamp()).isNotNull();
        assertThat(dto.getUpdateTimestamp()).isNotNull();
        // The DTO exposes the retry time as epoch milliseconds.
        assertThat(dto.getNextRetryTime()).isEqualTo(stored.getNextRetryTime().toEpochMilli());

        // The same action and payload match the stored row by hash.
        pendingActionService.savePengingAction(new ExampleCommand("room"));

        final PendingAction rescheduled = pendingActionRepository.findByActionAndHash(ACTION, stored.getHash());
        assertThat(pendingActionRepository.count()).isEqualTo(1);
        // The repeat uses up one retry, 3 to 2, and schedules the first 5-minute wait; checking
        // for more than 4 minutes leaves slack for test time.
        assertThat(rescheduled.getRetryLeft()).isEqualTo(2);
        assertThat(rescheduled.getNextRetryTime()).isAfter(Instant.now().plus(Duration.ofMinutes(4)));
    }

    @Test
    void samePayloadUnderAnotherActionIsSeparateAndDueOnesComeEarliestFirst() {
        pendingActionService.savePengingAction(new ExampleCommand("room"));
        // The same payload under another action is stored separately, so matching uses the action
        // plus the hash.
        pendingActionService.savePengingAction(new ExampleCommand("room") {
            @Override
            public String getAction() {
                return "other";
            }
        });
        pendingActionService.savePengingAction(new ExampleCommand("late"));
        // The second save of late reschedules it minutes ahead, so it is not yet due.
        pendingActionService.savePengingAction(new ExampleCommand("late"));

        assertThat(pendingActionRepository.count()).isEqualTo(3);
        // Only rows due before now, earliest first: the two room rows, in save order.
        final List<PendingAction> due = pendingActionRepository.findByNextRetryTimeBeforeOrderByNextRetryTimeAsc(Instant.now());
        assertThat(due).extracting(PendingAction::getAction).containsExactly(ACTION, "other");
        // An hour ahead also takes in late, last because its retry time is the furthest out.
        final List<PendingAction> later = pendingActionRepository.findByNextRetryTimeBeforeOrderByNextRetryTimeAsc(Instant.now().plus(Duration.ofHours(1)));
        assertThat(later).extracting(action -> action.getCommand().get("name").asText()).containsExactly("room", "room", "late");
    }

    @Test
    void commandThatCantBeSerializedIsRefused() {
        // Jackson serializes public getters, so this getter makes serialization throw.
        final ExampleCommand broken = new ExampleCommand("broken") {
            public String getBroken() {
                throw new IllegalStateException("no JSON");
            }
        };

        // The failure becomes an ApplicationException with the save error key, and no row is
        // written.
        assertThatThrownBy(() -> pendingActionService.savePengingAction(broken))
            .isInstanceOf(ApplicationException.class)
            .hasMessage("pending-action.error.cant.save");
        assertThat(pendingActionRepository.count()).isZero();
    }
}
