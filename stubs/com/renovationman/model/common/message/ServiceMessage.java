/*
 * Stand-in for the services' shared model library, which no registry serves: only what this
 * library calls.
 */
package com.renovationman.model.common.message;

import com.renovationman.model.common.EventSource;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A message between services, from the authority of its subject or not.
 */
@Getter
@AllArgsConstructor
public class ServiceMessage {
    private boolean fromAuthority;
    private EventSource eventSource;
}
