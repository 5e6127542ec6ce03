/*
 * Base for listeners that react to a domain event by running commands through their executers.
 * When a command throws, it is stored as a pending action if its action is not blank, and the
 * failure is logged rather than rethrown. The list form can also stop running the commands that
 * follow a failure.
 */
package com.rallarel.spring.util.application.common;

import com.rallarel.spring.util.application.exception.ApplicationException;
import com.rallarel.spring.util.service.action.PendingActionService;

import java.util.List;

import lombok.Value;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
public abstract class ApplicationDomainEventListener<T extends ApplicationDomainEvent<?>> {
    protected PendingActionService pendingActionService;

    public ApplicationDomainEventListener(final PendingActionService pendingActionService) {
        this.pendingActionService = pendingActionService;
    }

    public abstract void handleEvent(T event);

    /**
     * Any exception, checked or not, is swallowed here; the caller cannot tell whether the command
     * ran.
     */
    public <Z extends ApplicationCommand> void handleCommand(final CommandAction<Z> action) {
        try {
            action.getExecuter()
                .execute(action.getCommand());
        } catch (final Exception e) {
            if (StringUtils.isNotBlank(action.getCommand()
                .getAction())) {
                pendingActionService.savePengingAction(action.getCommand());
            }
            log.info("Can't execute command", e);
        }
    }

    /**
     * With interruptOnError true and commands A, B, C where A fails: A is saved, the flag is set,
     * then B and C each throw previous-failed and are saved without running. With false, every
     * command runs. A blank action under interruptOnError throws out of the loop, leaving later
     * commands neither run nor stored.
     */
    public void handleCommand(final List<CommandAction<?>> actionList, final boolean interruptOnError) {
        boolean isInterrupted = false;
        for (CommandAction action : actionList) {
            try {
                // once interrupted, the remaining commands are not run but stored as pending
                if(!isInterrupted) {
                    action.getExecuter()
                        .execute(action.getCommand());
                }else{
                    throw new ApplicationException("application.command.previous-failed");
                }
            } catch (final Exception e) {
                if (StringUtils.isBlank(action.getCommand()
                    .getAction()) && interruptOnError) {
                    throw new ApplicationException("application.command.empty-action");
                }
                if (StringUtils.isNotBlank(action.getCommand()
                    .getAction())) {
                    pendingActionService.savePengingAction(action.getCommand());
                }
                log.info("Can't execute command", e);
                isInterrupted = interruptOnError;
            }
        }
    }

    /**
     * Lombok makes both fields private and final, with getters and an all-arguments constructor.
     */
    @Value
    public static class CommandAction<Z extends ApplicationCommand> {
        ApplicationCommand.CommandExecuter<Z> executer;
        Z command;
    }
}
