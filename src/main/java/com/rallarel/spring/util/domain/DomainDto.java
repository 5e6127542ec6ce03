/*
 * Snapshots an IDomainEntity into a serializable view: copies its id and turns its update and
 * creation instants into epoch milliseconds, preferring the Hibernate-managed times and falling
 * back to the origin times.
 */
package com.rallarel.spring.util.domain;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString(callSuper = true)
public abstract class DomainDto<T extends IDomainEntity<R>, R> {

    private R id;
    private Long updateTimestamp;
    private Long creationTimestamp;

    public DomainDto(final T entity) {
        this.id = entity.getId();
        Long realUpdateTimestamp = entity.getUpdateDateTime() != null ? entity.getUpdateDateTime().toEpochMilli() : null;
        Long originUpdateTimestamp = entity.getOriginUpdateDateTime() != null ? entity.getOriginUpdateDateTime().toEpochMilli() : null;
        // A real update time wins over the origin one; when both are null the field stays null.
        this.updateTimestamp = realUpdateTimestamp != null ? realUpdateTimestamp : originUpdateTimestamp;
        Long realCreationTimestamp = entity.getCreationDateTime() != null ? entity.getCreationDateTime().toEpochMilli() : null;
        Long originCreationTimestamp = entity.getOriginCreationDateTime() != null ? entity.getOriginCreationDateTime().toEpochMilli() : null;
        this.creationTimestamp = realCreationTimestamp != null ? realCreationTimestamp : originCreationTimestamp;
    }

}
