/*
 * Publishes subject messages to SNS topics and decides which incoming service messages this
 * component should handle, based on a set of managed subjects and the configured event source.
 */
package com.rallarel.spring.util.infrastructure.messaging;

import com.amazonaws.services.sns.AmazonSNS;
import com.renovationman.model.common.EventSource;
import com.renovationman.model.common.message.ServiceMessage;
import com.renovationman.model.common.message.SubjectMessage;

import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.aws.messaging.core.NotificationMessagingTemplate;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Component;

@Component
@DependsOn("eventSource")
public class NotificationService {

    @Autowired
    private EventSource eventSource;

    private Set<String> managedSubjectSet;
    private NotificationMessagingTemplate notifier;

    public NotificationService(@Autowired AmazonSNS amazonSns,
                               @Autowired(required = false) Set<String> managedSubjectSet) {
        // Without a managed-subject bean the set is empty, so only authority messages pass the
        // subject check.
        this.managedSubjectSet = managedSubjectSet == null ? new HashSet<>() : managedSubjectSet;
        this.notifier = new NotificationMessagingTemplate(amazonSns);
        System.out.println("NotificationService.NotificationService()");
    }

    public void sendMessage(String topic, SubjectMessage message) {
        // The message's own subject doubles as the notification subject.
        notifier.sendNotification(topic, message, message.getSubject());
    }

    public boolean canHandleMessage(String subject, ServiceMessage message) {
        // The subject check is an exclusive or: authority messages need an unmanaged subject,
        // others a managed one. Messages from this service's own event source are rejected, while
        // a null source passes.
        return (message.isFromAuthority() && !managedSubjectSet.contains(subject) ||
                !message.isFromAuthority() && managedSubjectSet.contains(subject)) &&
                (
                        message.getEventSource() == null
                                || !message.getEventSource().equals(eventSource)
                );
    }
}
