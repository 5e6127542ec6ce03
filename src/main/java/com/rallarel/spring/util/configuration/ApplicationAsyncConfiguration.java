/*
 * Enables @Async and @Scheduled processing and hands Spring the shared pools defined in
 * ApplicationThreadConfiguration. The ThreadPoolTaskExecutor runs @Async methods, and the
 * ThreadPoolTaskScheduler runs scheduled tasks. Exceptions thrown by void async methods, which
 * have no caller to receive them, go to ApplicationExceptionHandler. The class is skipped when the
 * "test" profile is active, so it does not enable async or scheduling there.
 */
package com.rallarel.spring.util.configuration;

import com.rallarel.spring.util.application.common.ApplicationExceptionHandler;

import java.util.concurrent.Executor;

import org.springframework.aop.interceptor.AsyncUncaughtExceptionHandler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Profile;
import org.springframework.scheduling.annotation.AsyncConfigurer;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;

@Configuration
@EnableAsync
@EnableScheduling
@Profile("!test")
public class ApplicationAsyncConfiguration implements AsyncConfigurer, SchedulingConfigurer {

	@Autowired
	ThreadPoolTaskExecutor executor;
	@Autowired
	ThreadPoolTaskScheduler scheduler;
	@Autowired
	@Lazy
	ApplicationExceptionHandler exceptionHandler;

	@Override
	public Executor getAsyncExecutor() {
		return executor;
	}

	@Override
	public void configureTasks(ScheduledTaskRegistrar taskRegistrar) {
		taskRegistrar.setTaskScheduler(scheduler);
	}

	@Override
	public AsyncUncaughtExceptionHandler getAsyncUncaughtExceptionHandler() {
		return exceptionHandler;
	}
}
