/*
 * Base for events that carry one domain DTO, set at construction and exposed through a Lombok
 * getter.
 */
package com.rallarel.spring.util.application.common;

import com.rallarel.spring.util.domain.DomainDto;

import lombok.Getter;

@Getter
public abstract class ApplicationDomainEvent<T extends DomainDto<?, ?>> {
    private T domainDto;

    public ApplicationDomainEvent(final T domainDto) {

        this.domainDto = domainDto;
    }
}
