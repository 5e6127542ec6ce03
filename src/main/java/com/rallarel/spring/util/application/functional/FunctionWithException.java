/*
 * Function from T to R whose apply may throw checked E.
 */
package com.rallarel.spring.util.application.functional;

@FunctionalInterface
public interface FunctionWithException<T, R, E extends Exception> {
    R apply(T t) throws E;
}
