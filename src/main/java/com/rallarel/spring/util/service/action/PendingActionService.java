package com.rallarel.spring.util.service.action;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rallarel.spring.util.application.common.ApplicationCommand;
import com.rallarel.spring.util.application.exception.ApplicationException;
import com.rallarel.spring.util.domain.action.PendingAction;
import com.rallarel.spring.util.domain.action.PendingActionRepository;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service that handles writing all the temporary storage of failed actions to the database.
 *
 */
@Service
@Transactional(rollbackFor = Throwable.class)
public class PendingActionService {

  @Autowired
  private ObjectMapper objectMapper;

  @Autowired
  private PendingActionRepository actionRepository;

  /**
   * Save a pending action to the database. If another pending action with the same action and
   * command hash already exists, then the existing one is scheduled for its next retry instead
   * 
   * @param command the command
   */
  public void savePengingAction(final ApplicationCommand command) {
    try {
      // The hash covers the whole JSON form of the command, so two commands with equal serialized
      // content map to one pending action.
      final String hash = DigestUtils.sha512Hex(objectMapper.writeValueAsString(command));

      // The lookup uses both action and hash, so identical payloads under different actions stay
      // separate.
      PendingAction pendingAction =
          this.actionRepository.findForUpdateByActionAndHash(command.getAction(), hash);
      if (pendingAction != null) {
        pendingAction.scheduleNextRetry();
      } else {
        pendingAction = PendingAction
            .builder(hash, command.getAction(),
                this.objectMapper.convertValue(command, JsonNode.class))
            .build();
        this.actionRepository.save(pendingAction);
      }
    } catch (final JsonProcessingException | IllegalArgumentException e) {
      // Both serialization failures become this one message key without the cause, and the
      // class-level rollbackFor = Throwable rolls the transaction back.
      throw new ApplicationException("pending-action.error.cant.save");
    }
  }

}
