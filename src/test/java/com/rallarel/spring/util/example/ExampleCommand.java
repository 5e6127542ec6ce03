/*
 * A minimal test command holding one name that must not be blank. Lombok @Data gives equals and
 * hashCode by name, which the tests rely on when comparing commands.
 */
package com.rallarel.spring.util.example;

import com.rallarel.spring.util.application.common.ApplicationCommand;

import javax.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A command of the example service; its action is its class name.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ExampleCommand implements ApplicationCommand {
    @NotBlank
    private String name;
}
