/*
 * Read contract DomainDto relies on to copy an entity's id and its four timestamps.
 */
package com.rallarel.spring.util.domain;

import java.time.Instant;

public interface IDomainEntity<T> {

    T getId();
    Instant getOriginUpdateDateTime();
    Instant getOriginCreationDateTime();
    Instant getUpdateDateTime();
    Instant getCreationDateTime();

}
