/*
 * Stand-in for the services' shared model library, which no registry serves: only what this
 * library calls.
 */
package com.renovationman.model.common.message;

import com.renovationman.model.common.EventSource;

import lombok.Getter;

/**
 * A service message published under a subject.
 */
@Getter
public class SubjectMessage extends ServiceMessage {
    private String subject;

    public SubjectMessage(final boolean fromAuthority, final EventSource eventSource, final String subject) {
        super(fromAuthority, eventSource);
        this.subject = subject;
    }
}
