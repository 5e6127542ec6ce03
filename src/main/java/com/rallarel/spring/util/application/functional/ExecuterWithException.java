/*
 * No-input, no-result action whose apply may throw checked E.
 */
package com.rallarel.spring.util.application.functional;

@FunctionalInterface
public interface ExecuterWithException<E extends Exception> {
    void apply() throws E;
}
