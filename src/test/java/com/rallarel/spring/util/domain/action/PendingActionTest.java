/*
 * Unit tests of PendingAction's retry schedule and its field updates, with no Spring context. The
 * test instance is new for each method, so each test starts from a freshly built action.
 */
package com.rallarel.spring.util.domain.action;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.time.Duration;
import java.time.Instant;

import org.junit.jupiter.api.Test;

class PendingActionTest {

    private final PendingAction pendingAction = PendingAction.builder("hash", "action", JsonNodeFactory.instance.objectNode()).build();

    private long minutesToNextRetry() {
        final Instant before = Instant.now();
        pendingAction.scheduleNextRetry();
        // a second of slack for the clocks' different precision
        return Duration.between(before, pendingAction.getNextRetryTime()).plusSeconds(1).toMinutes();
    }

    @Test
    void waitsFiveTenFifteenMinutesThenAnHourEachTime() {
        // While retries remain, each wait is 5 minutes longer than the last: 5, 10, 15.
        assertThat(minutesToNextRetry()).isEqualTo(5);
        assertThat(minutesToNextRetry()).isEqualTo(10);
        assertThat(minutesToNextRetry()).isEqualTo(15);
        // With no retries left, every later wait is a fixed hour.
        assertThat(pendingAction.getRetryLeft()).isZero();
        assertThat(minutesToNextRetry()).isEqualTo(60);
        assertThat(minutesToNextRetry()).isEqualTo(60);
    }

    @Test
    void reschedulingClearsDeleteMarkAndBlankHashIsIgnored() {
        // Scheduling the next retry clears an earlier delete mark.
        pendingAction.markDeleteOnNextRetry();
        pendingAction.scheduleNextRetry();
        assertThat(pendingAction.deleteOnNextRetry()).isFalse();

        // A blank hash keeps the old value, and a non-blank one replaces it.
        pendingAction.updateHash(" ");
        assertThat(pendingAction.getHash()).isEqualTo("hash");
        pendingAction.updateHash("other");
        assertThat(pendingAction.getHash()).isEqualTo("other");
    }
}
