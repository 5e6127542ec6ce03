/*
 * Spring hook for exceptions escaping asynchronous methods that return void. When the method's
 * first argument is a command, the failure is logged and the command is saved as a pending action
 * if its action is not blank. Calls whose first argument is something else, or that have no
 * arguments, are ignored without logging.
 */
package com.rallarel.spring.util.application.common;

import com.rallarel.spring.util.service.action.PendingActionService;

import java.lang.reflect.Method;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.aop.interceptor.AsyncUncaughtExceptionHandler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class ApplicationExceptionHandler implements AsyncUncaughtExceptionHandler {

    @Autowired
    private PendingActionService pendingActionService;

    @Override
    public void handleUncaughtException(final Throwable ex, final Method method, final Object... params) {
        if (params.length > 0) {
            if (params[0] instanceof ApplicationCommand) {
                log.info("Can't execute command: ", ex);

                ApplicationCommand command = (ApplicationCommand) params[0];

                if (StringUtils.isNotBlank(command.getAction())) {
                    pendingActionService.savePengingAction(command);
                }
            }
        }
    }
}
