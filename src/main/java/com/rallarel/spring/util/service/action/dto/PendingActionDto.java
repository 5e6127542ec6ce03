package com.rallarel.spring.util.service.action.dto;

import com.fasterxml.jackson.databind.JsonNode;
import com.rallarel.spring.util.domain.DomainDto;
import com.rallarel.spring.util.domain.action.PendingAction;

import java.util.UUID;

import lombok.Getter;
import lombok.ToString;

/**
 * Pending action dto used to serialize a pending action.
 *
 */
@ToString(callSuper = true)
public class PendingActionDto extends DomainDto<PendingAction, UUID> {

  /** the action */
  @Getter
  private String action;

  /** the command */
  @Getter
  private JsonNode command;

  /** the time of the next retry in milliseconds */
  @Getter
  private Long nextRetryTime;

  /** the retries left */
  @Getter
  private Integer retryLeft;


  /**
   * Constructor from entity.
   * 
   * @param entity the pending action.
   */
  public PendingActionDto(final PendingAction entity) {
    super(entity);
    this.action = entity.getAction();
    this.command = entity.getCommand();
    // A missing retry time stays null instead of failing; an Instant of 1970-01-01T00:00:01Z
    // becomes 1000 milliseconds.
    this.nextRetryTime =
        entity.getNextRetryTime() != null ? entity.getNextRetryTime().toEpochMilli() : null;
    this.retryLeft = entity.getRetryLeft();
  }


}
