/*
 * Builds the AWS Secrets Manager client and the SQS messaging beans. Sending through
 * QueueMessagingTemplate and receiving through the handler factory both use a converter from
 * messageConverter over the same ObjectMapper, so JSON is mapped the same way in both directions.
 * Each call builds a new converter instance. Listener containers run on the shared
 * ThreadPoolTaskExecutor bean.
 */
package com.rallarel.spring.util.configuration;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.services.secretsmanager.AWSSecretsManager;
import com.amazonaws.services.secretsmanager.AWSSecretsManagerClientBuilder;
import com.amazonaws.services.sqs.AmazonSQSAsync;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.aws.core.env.ResourceIdResolver;
import org.springframework.cloud.aws.messaging.config.QueueMessageHandlerFactory;
import org.springframework.cloud.aws.messaging.config.SimpleMessageListenerContainerFactory;
import org.springframework.cloud.aws.messaging.core.QueueMessagingTemplate;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.converter.MappingJackson2MessageConverter;
import org.springframework.messaging.handler.annotation.support.PayloadArgumentResolver;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
public class ApplicationCloudConfiguration {

	/**
	 * The region comes from the cloud.aws.secret.region property, and credentials come from
	 * whichever AWSCredentialsProvider bean is present.
	 */
	@Bean
	public AWSSecretsManager awsSecretManager(@Value("${cloud.aws.secret.region}") String region,
											  AWSCredentialsProvider credentialsProvider) {
		return AWSSecretsManagerClientBuilder.standard()
				.withCredentials(credentialsProvider)
				.withRegion(region)
				.build();
	}

	@Bean
	public SimpleMessageListenerContainerFactory simpleMessageListenerContainerFactory(AmazonSQSAsync amazonSqs, ThreadPoolTaskExecutor executor) {
		SimpleMessageListenerContainerFactory factory = new SimpleMessageListenerContainerFactory();
		// This is the same executor type that ApplicationAsyncConfiguration autowires for @Async,
		// so queue listeners and async methods compete for its threads.
		factory.setTaskExecutor(executor);
	    factory.setAmazonSqs(amazonSqs);
	    return factory;
	}

	@Bean
	public QueueMessagingTemplate queueMessagingTemplate(AmazonSQSAsync amazonSqs,
														 ResourceIdResolver resourceIdResolver,
														 ObjectMapper objectMapper) {
		return new QueueMessagingTemplate(amazonSqs, resourceIdResolver, messageConverter(objectMapper));
	}

	@Bean
	public QueueMessageHandlerFactory queueMessageHandlerFactory(ObjectMapper objectMapper) {
	    QueueMessageHandlerFactory factory = new QueueMessageHandlerFactory();
	    // Payload arguments of listener methods are read with the shared JSON converter.
	    factory.setArgumentResolvers(Collections.singletonList(new PayloadArgumentResolver(messageConverter(objectMapper))));
	    return factory;
	}

	private MappingJackson2MessageConverter messageConverter(ObjectMapper objectMapper) {
		MappingJackson2MessageConverter messageConverter = new MappingJackson2MessageConverter();
		// SQS message bodies are text, so payloads are serialized to a JSON String rather than to
		// bytes.
		messageConverter.setSerializedPayloadClass(String.class);
		// With non-strict matching, messages that carry no content-type header are still converted
		// as JSON.
		messageConverter.setStrictContentTypeMatch(false);
		messageConverter.setObjectMapper(objectMapper);
		return messageConverter;
	}
}
