/*
 * Boots a Spring application over the library's packages and supplies the beans the library
 * expects from its host. These are an event source named after the application, the set of managed
 * subjects, and an SNS client with the topic already created. The last is an SQS client aimed at a
 * local ElasticMQ server, with the queue already created. The SQS client depends on the server
 * bean, so the server starts first and stops when the context closes.
 */
package com.rallarel.spring.util.example;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.sns.AmazonSNS;
import com.amazonaws.services.sns.model.CreateTopicRequest;
import com.amazonaws.services.sqs.AmazonSQSAsync;
import com.amazonaws.services.sqs.AmazonSQSAsyncClientBuilder;
import com.rallarel.spring.util.stubs.InMemoryAmazonSNS;
import com.renovationman.model.common.EventSource;

import java.util.Set;

import org.elasticmq.rest.sqs.SQSRestServer;
import org.elasticmq.rest.sqs.SQSRestServerBuilder;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Bean;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

/**
 * A service that brings the library up: it scans the library's beans and gives them what a host
 * service gives, with the in-memory SNS stand-in and an ElasticMQ SQS server on a free local port.
 */
@SpringBootApplication(scanBasePackages = "com.rallarel.spring.util")
@EntityScan("com.rallarel.spring.util.domain")
@EnableJpaRepositories("com.rallarel.spring.util.domain")
public class ExampleApplication {

    /**
     * Names shared by the beans below, the listener annotation and the tests.
     */
    public static final String QUEUE = "example-queue";
    public static final String TOPIC = "example-topic";
    public static final String MANAGED_SUBJECT = "example-subject";

    public static void main(final String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Bean
    public EventSource eventSource(@Value("${spring.application.name}") final String appName) {
        return new EventSource(appName);
    }

    /**
     * The subjects this service manages. The notification tests show that a message on one of them
     * is handled only when it does not come from an authority.
     */
    @Bean
    public Set<String> managedSubjectSet() {
        return Set.of(MANAGED_SUBJECT);
    }

    @Bean
    public AmazonSNS amazonSns() {
        final InMemoryAmazonSNS amazonSns = new InMemoryAmazonSNS();
        // The topic exists before anything publishes. Creating it again by name returns the same
        // topic, which the tests use to get its ARN.
        amazonSns.createTopic(new CreateTopicRequest(TOPIC));
        return amazonSns;
    }

    @Bean(destroyMethod = "stopAndWait")
    public SQSRestServer sqsServer() {
        // A dynamic port avoids clashes with other servers or parallel runs on the same machine.
        return SQSRestServerBuilder.withInterface("localhost").withDynamicPort().start();
    }

    @Bean
    public AmazonSQSAsync amazonSqs(final SQSRestServer sqsServer, final AWSCredentialsProvider credentialsProvider,
                                    @Value("${cloud.aws.region.static}") final String region) {
        // Blocks until the server is bound, because the port is known only after it starts.
        final int port = sqsServer.waitUntilStarted().localAddress().getPort();
        final AmazonSQSAsync amazonSqs = AmazonSQSAsyncClientBuilder.standard()
            .withEndpointConfiguration(new EndpointConfiguration("http://localhost:" + port, region))
            .withCredentials(credentialsProvider)
            .build();
        // The queue exists before the client bean is handed out, so listeners built on this client
        // find it.
        amazonSqs.createQueue(QUEUE);
        return amazonSqs;
    }
}
