/*
 * Reports UP only when the SQS listener container is both running and active and the Hikari pool
 * has fewer active connections than its maximum; otherwise it reports DOWN. For example, with a
 * maximum of 10 and 10 active connections the status is DOWN, even though the queue is fine. Pool
 * size and queue flags are always added as details, whatever the status.
 */
package com.rallarel.spring.util.configuration;

import com.zaxxer.hikari.HikariDataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.HealthIndicator;
import org.springframework.boot.jdbc.metadata.HikariDataSourcePoolMetadata;
import org.springframework.cloud.aws.messaging.listener.SimpleMessageListenerContainer;
import org.springframework.stereotype.Component;

@Component
public class ApplicationHealthCheck implements HealthIndicator {

	@Autowired
	private HikariDataSource hikariDataSource;

	@Autowired
	private SimpleMessageListenerContainer messageListenerContainer;

	@Override
	public Health health() {
		HikariDataSourcePoolMetadata hikariMetadata = new HikariDataSourcePoolMetadata(hikariDataSource);
		// The pool metadata is read again for the details, so the reported active count can differ
		// from the one used for the status.
		Health.Builder builder = (messageListenerContainer.isRunning() && messageListenerContainer.isActive() && hikariMetadata.getActive() < hikariMetadata.getMax()) ? Health.up() : Health.down();
		return builder.withDetail("hikari.min", hikariMetadata.getMin())
				.withDetail("hikari.max", hikariMetadata.getMax())
				.withDetail("hikari.active", hikariMetadata.getActive())
				.withDetail("queue.running", messageListenerContainer.isRunning())
				.withDetail("queue.active", messageListenerContainer.isActive())
				.build();
	}

}
