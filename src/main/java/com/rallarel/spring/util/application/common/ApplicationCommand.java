/*
 * Contract for commands run by the application, plus a callback that executes one. The action
 * defaults to the concrete class's full name and is kept out of JSON and generated API docs.
 */
package com.rallarel.spring.util.application.common;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.annotations.ApiModelProperty;

import java.io.IOException;
import java.text.ParseException;

public interface ApplicationCommand {

    @JsonIgnore
    @ApiModelProperty(hidden = true)
    default String getAction() {
        return getClass().getName();
    }

    /**
     * Only IOException and ParseException may escape as checked exceptions.
     */
    @FunctionalInterface
    interface CommandExecuter<Z extends ApplicationCommand> {
        void execute(Z command) throws IOException, ParseException;
    }
}
