/*
 * Persists a command awaiting retry, unique per hash and action, with a countdown of retries left
 * and the time the next one is due. Callers create it through the static builder, then call
 * scheduleNextRetry after each attempt, which lengthens the delay until retries run out and from
 * then on waits an hour each time.
 */
package com.rallarel.spring.util.domain.action;

import com.fasterxml.jackson.databind.JsonNode;
import com.rallarel.spring.util.domain.DomainEntity;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.Accessors;
import lombok.experimental.SuperBuilder;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.annotations.BatchSize;

@SuperBuilder(builderMethodName = "")
@Getter
@Setter(AccessLevel.PROTECTED)
@Entity
@BatchSize(size = 100)
@Table(uniqueConstraints = { @UniqueConstraint(columnNames = { "hash", "action" }) })
public class PendingAction extends DomainEntity<UUID> {

    private static final Integer MAX_RETRY = 4;
    // 300000 ms, multiplied by the attempt number in scheduleNextRetry.
    private static final Long RETRY_FACTOR = 1000 * 60 * 5L; // 5 mins

    @NotBlank
    private String hash;

    @NotBlank
    private String action;

    @NotNull
    @Column(columnDefinition = "jsonb")
    private JsonNode command;

    @Min(0)
    @NotNull
    private Integer retryLeft;

    private Instant nextRetryTime;

    // Fluent accessors give deleteOnNextRetry() as the getter and deleteOnNextRetry(Boolean) as
    // the protected setter.
    @Accessors(fluent = true)
    private Boolean deleteOnNextRetry;

    @SuppressWarnings("unused")
    protected PendingAction() {
        super();
    }

    // Replaces the default builder so that hash, action and command are required; a new action is
    // due at once and has three retries left.
    public static PendingActionBuilder<?, ?> builder(@NonNull String hash, @NonNull String action, @NonNull JsonNode command) {
        return new PendingActionBuilderImpl()
                .nextRetryTime(Instant.now())
                .deleteOnNextRetry(false)
                .retryLeft(MAX_RETRY - 1)
                .id(UUID.randomUUID())
                .command(command)
                .action(action)
                .hash(hash);
    }

    public void scheduleNextRetry() {
        if (retryLeft > 0) {
            // The delay grows with each call: retryLeft 3 gives 5 minutes, 2 gives 10, 1 gives 15,
            // and the postfix decrement leaves 0.
            setNextRetryTime(Instant.ofEpochMilli(System.currentTimeMillis() + RETRY_FACTOR * (MAX_RETRY - retryLeft--)));
        } else {
            setNextRetryTime(Instant.now().plus(1, ChronoUnit.HOURS));
        }
        deleteOnNextRetry(false);
    }

    public void updateHash(String hash) {
        if (StringUtils.isNotBlank(hash)) {
            setHash(hash);
        }
    }

    public void markDeleteOnNextRetry() {
        deleteOnNextRetry(true);
    }

}
