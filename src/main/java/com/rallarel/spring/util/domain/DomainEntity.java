/*
 * Base JPA mapping shared by entity subclasses: holds the id, origin timestamps given at
 * construction, and update and creation timestamps that Hibernate fills in when the row is
 * written. Its type definitions make String fields map as text and JsonNode fields as binary JSON
 * by default.
 */
package com.rallarel.spring.util.domain;

import com.fasterxml.jackson.databind.JsonNode;
import com.vladmihalcea.hibernate.type.json.JsonNodeBinaryType;

import java.time.Instant;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.TypeDef;
import org.hibernate.annotations.TypeDefs;
import org.hibernate.annotations.UpdateTimestamp;
import org.hibernate.type.TextType;

@SuperBuilder(toBuilder = false)
@Getter
@MappedSuperclass
@TypeDefs({
        @TypeDef(defaultForType = String.class, typeClass = TextType.class),
        @TypeDef(defaultForType = JsonNode.class, typeClass = JsonNodeBinaryType.class),
})
public abstract class DomainEntity<T> implements IDomainEntity<T> {

    @Id
    private T id;
    // Origin times are set only through the constructors or setOriginUpdateDateTime, never
    // generated by Hibernate.
    private Instant originUpdateDateTime;
    private Instant originCreationDateTime;
    @UpdateTimestamp
    private Instant updateDateTime;
    // Written once on insert; updatable = false keeps later updates from overwriting it.
    @CreationTimestamp
    @Column(updatable = false)
    private Instant creationDateTime;

    protected DomainEntity(T id) {
        this.id = id;
    }

    protected DomainEntity(T id, Instant originCreationTime, Instant originUpdateTime) {
        this.id = id;
        this.originCreationDateTime = originCreationTime;
        this.originUpdateDateTime = originUpdateTime;
    }

    @SuppressWarnings("unused")
    protected DomainEntity() {

    }

    protected void setOriginUpdateDateTime(final Instant originUpdateDateTime) {
        this.originUpdateDateTime = originUpdateDateTime;
    }

}
