/*
 * Stand-in for the services' shared model library, which no registry serves: only what this
 * library calls.
 */
package com.renovationman.model.common;

import lombok.Value;

/**
 * The service an event comes from; two sources with the same name are equal.
 */
@Value
public class EventSource {
    String name;
}
