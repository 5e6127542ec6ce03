/*
 * Runtime-visible marker on methods and fields telling whether a parameter travels in a header,
 * the query string or the path, defaulting to query; each constant exposes its lowercase name
 * through a Lombok getter.
 */
package com.rallarel.spring.util.application.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface ParamType {

    Type value() default Type.QUERY;

    @Getter
    @AllArgsConstructor
    public enum Type {
        HEADER("header"),
        QUERY("query"),
        PATH("path");

        private String type;
    }
}
