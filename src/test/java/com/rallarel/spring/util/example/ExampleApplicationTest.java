/*
 * Integration tests across the whole example context. They cover the custom health details, a
 * round trip through the local SQS queue to the @SqsListener, and publishing through
 * NotificationService to the in-memory SNS. They also cover which incoming messages the service
 * chooses to handle, and the thread names of the async and scheduled pools.
 */
package com.rallarel.spring.util.example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.amazonaws.services.sns.AmazonSNS;
import com.amazonaws.services.sns.model.CreateTopicRequest;
import com.amazonaws.services.sns.model.PublishRequest;
import com.rallarel.spring.util.infrastructure.messaging.NotificationService;
import com.rallarel.spring.util.stubs.InMemoryAmazonSNS;
import com.renovationman.model.common.EventSource;
import com.renovationman.model.common.message.SubjectMessage;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.aws.messaging.core.QueueMessagingTemplate;

class ExampleApplicationTest extends ExampleContextTest {

    @Autowired
    private QueueMessagingTemplate queueMessagingTemplate;

    @Autowired
    private NotificationService notificationService;

    @Autowired
    private AmazonSNS amazonSns;

    @Autowired
    private EventSource eventSource;

    @Test
    void healthShowsPoolAndQueue() throws Exception {
        // Reads the custom health contributor's details. hikari.max of 10 is the pool's maximum,
        // which is Hikari's default pool size.
        mockMvc.perform(get("/actuator/health"))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.components.applicationHealthCheck.status").value("UP"))
            .andExpect(jsonPath("$.components.applicationHealthCheck.details['hikari.max']").value(10))
            .andExpect(jsonPath("$.components.applicationHealthCheck.details['hikari.active']").exists())
            .andExpect(jsonPath("$.components.applicationHealthCheck.details['queue.running']").value(true))
            .andExpect(jsonPath("$.components.applicationHealthCheck.details['queue.active']").value(true));
    }

    @Test
    void queuedObjectArrivesInListener() {
        // The command is sent as JSON and converted back by the listener. Lombok @Data gives
        // equality by name, so contains matches a new instance.
        queueMessagingTemplate.convertAndSend(ExampleApplication.QUEUE, new ExampleCommand("queued"));

        // Delivery is asynchronous, so the test polls the worker's list.
        await().until(() -> worker.getReceivedList().contains(new ExampleCommand("queued")));
    }

    @Test
    void sentMessageIsPublishedOnTopic() {
        notificationService.sendMessage(ExampleApplication.TOPIC, new SubjectMessage(true, eventSource, "room.created"));

        // Creating an existing topic returns its ARN, so this looks the topic up without changing
        // it.
        final String topicArn = amazonSns.createTopic(new CreateTopicRequest(ExampleApplication.TOPIC)).getTopicArn();
        final List<PublishRequest> publishRequests = ((InMemoryAmazonSNS) amazonSns).getPublishRequests(topicArn);
        // Takes the last request, because earlier tests in the same context may have published to
        // this topic.
        final PublishRequest published = publishRequests.get(publishRequests.size() - 1);
        assertThat(published.getSubject()).isEqualTo("room.created");
        // The body is the SubjectMessage as JSON, with the source name taken from
        // spring.application.name.
        assertThat(published.getMessage()).contains("\"fromAuthority\":true", "\"name\":\"example\"", "\"subject\":\"room.created\"");
    }

    @Test
    void handlesAuthorityOnUnmanagedAndOthersOnManagedSubjectsNotFromItself() {
        final EventSource other = new EventSource("other");
        final String managed = ExampleApplication.MANAGED_SUBJECT;

        // An unmanaged subject from another source is handled even when it comes from an
        // authority.
        assertThat(notificationService.canHandleMessage("unmanaged", new SubjectMessage(true, other, "unmanaged"))).isTrue();
        // A managed subject is handled only when the message is not from an authority.
        assertThat(notificationService.canHandleMessage(managed, new SubjectMessage(false, other, managed))).isTrue();
        assertThat(notificationService.canHandleMessage(managed, new SubjectMessage(true, other, managed))).isFalse();
        // A message from this service's own event source is ignored.
        assertThat(notificationService.canHandleMessage("unmanaged", new SubjectMessage(true, eventSource, "unmanaged"))).isFalse();
        // A null source does not count as this service, so the message is handled.
        assertThat(notificationService.canHandleMessage("unmanaged", new SubjectMessage(true, null, "unmanaged"))).isTrue();
    }

    @Test
    void asyncAndScheduledWorkRunOnNamedPools() throws Exception {
        // Pool thread names carry a pool prefix followed by the application name.
        assertThat(worker.asyncThreadName().get()).startsWith("Async-example-");
        // The scheduled tick runs every 100 ms, so the test waits until it has run once.
        await().until(() -> worker.getScheduledThreadName() != null);
        assertThat(worker.getScheduledThreadName()).startsWith("Schedule-example-");
    }
}
