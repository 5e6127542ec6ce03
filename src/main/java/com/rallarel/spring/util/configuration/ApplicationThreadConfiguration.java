/*
 * Defines the shared thread pools: an executor used for @Async methods and SQS listeners, and a
 * scheduler for scheduled tasks. Thread names carry the application name from
 * ApplicationProperties, so threads from each pool can be told apart in logs.
 */
package com.rallarel.spring.util.configuration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

@Configuration
public class ApplicationThreadConfiguration {

    @Autowired
    ApplicationProperties properties;

    @Bean
    public ThreadPoolTaskExecutor threadPoolTaskExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setThreadNamePrefix("Async-" + properties.getAppName() + "-");
        // On shutdown, the executor waits up to 30 seconds for queued and running tasks before
        // stopping.
        executor.setWaitForTasksToCompleteOnShutdown(true);
        executor.setAwaitTerminationSeconds(30);
        // The maximum pool size and queue capacity keep the ThreadPoolTaskExecutor defaults, which
        // give an unbounded queue. Extra tasks therefore wait in the queue, and the pool never
        // grows beyond 7 threads.
        executor.setCorePoolSize(7);
        executor.initialize();
        return executor;
    }

    @Bean
    public ThreadPoolTaskScheduler threadPoolTaskScheduler(){
        ThreadPoolTaskScheduler threadPoolTaskScheduler
                = new ThreadPoolTaskScheduler();
        threadPoolTaskScheduler.setThreadNamePrefix("Schedule-" + properties.getAppName() + "-");
        // With 10 threads, at most ten scheduled tasks run at the same time; further due tasks
        // wait for a free thread.
        threadPoolTaskScheduler.setPoolSize(10);
        threadPoolTaskScheduler.initialize();

        return threadPoolTaskScheduler;
    }

}
