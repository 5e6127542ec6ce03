package com.rallarel.spring.util.application.common;

import com.rallarel.spring.util.service.action.PendingActionService;

import java.lang.reflect.Method;

import lombok.extern.slf4j.Slf4j;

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
                if (log != null) {
                    log.info("Can't execute command: ", ex);
                }

                ApplicationCommand command = (ApplicationCommand) params[0];

                // Only a null action is skipped here, so a blank one is still stored.
                if (command.getAction() != null) {
                    pendingActionService.savePengingAction(command);
                }
            }
        }
    }
}
