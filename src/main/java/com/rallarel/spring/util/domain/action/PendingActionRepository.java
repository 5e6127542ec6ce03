/*
 * Spring Data derived queries: actions due before a time in ascending retry-time order, and single
 * lookups by action and hash, one of them taking a pessimistic write lock.
 */
package com.rallarel.spring.util.domain.action;

import java.time.Instant;
import java.util.List;
import java.util.UUID;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.data.repository.CrudRepository;

public interface PendingActionRepository extends CrudRepository<PendingAction, UUID> {

    List<PendingAction> findByNextRetryTimeBeforeOrderByNextRetryTimeAsc(Instant retryTime);

    /**
     * The lock holds only inside a surrounding transaction.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    PendingAction findForUpdateByActionAndHash(String action, String hash);

    PendingAction findByActionAndHash(String action, String hash);

}
