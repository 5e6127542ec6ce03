/*
 * Supplies an R without input; apply may throw checked E.
 */
package com.rallarel.spring.util.application.functional;

@FunctionalInterface
public interface SupplierWithException<R, E extends Exception> {
    R apply() throws E;
}
