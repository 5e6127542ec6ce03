/*
 * Exposes the value of spring.application.name through a Lombok getter; startup fails if the
 * property is missing.
 */
package com.rallarel.spring.util.configuration;

import lombok.Getter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Getter
@Component
public class ApplicationProperties {

    @Value("${spring.application.name}")
    private String appName;
}
