/*
 * Stand-in for Amazon SNS, which can't run on this machine: an in-memory SNS with only the calls
 * that NotificationService and its NotificationMessagingTemplate make.
 */
package com.rallarel.spring.util.stubs;

import com.amazonaws.services.sns.AbstractAmazonSNS;
import com.amazonaws.services.sns.model.CreateTopicRequest;
import com.amazonaws.services.sns.model.CreateTopicResult;
import com.amazonaws.services.sns.model.ListTopicsRequest;
import com.amazonaws.services.sns.model.ListTopicsResult;
import com.amazonaws.services.sns.model.NotFoundException;
import com.amazonaws.services.sns.model.PublishRequest;
import com.amazonaws.services.sns.model.PublishResult;
import com.amazonaws.services.sns.model.Topic;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Keeps every published request under the ARN of its topic, so it can be read back.
 */
public class InMemoryAmazonSNS extends AbstractAmazonSNS {

    private static final String ARN_PREFIX = "arn:aws:sns:local:000000000000:";

    private final Map<String, List<PublishRequest>> publishRequestsByTopicArn = new ConcurrentHashMap<>();

    /**
     * Like SNS, creating an existing topic again gives its ARN and keeps what it holds.
     */
    @Override
    public CreateTopicResult createTopic(final CreateTopicRequest request) {
        // The name goes unchecked, unlike SNS, which rejects invalid topic names, and the ARN
        // always holds region local rather than the caller's region and account.
        final String topicArn = ARN_PREFIX + request.getName();
        publishRequestsByTopicArn.putIfAbsent(topicArn, new CopyOnWriteArrayList<>());
        return new CreateTopicResult().withTopicArn(topicArn);
    }

    /**
     * All topics in one page.
     */
    @Override
    public ListTopicsResult listTopics(final ListTopicsRequest request) {
        // NextToken is ignored and none is returned, whereas SNS gives at most 100 topics per
        // call.
        return new ListTopicsResult().withTopics(publishRequestsByTopicArn.keySet()
            .stream()
            .map(topicArn -> new Topic().withTopicArn(topicArn))
            .collect(Collectors.toList()));
    }

    @Override
    public PublishResult publish(final PublishRequest request) {
        final List<PublishRequest> publishRequests = publishRequestsByTopicArn.get(request.getTopicArn());
        if (publishRequests == null) {
            throw new NotFoundException("Topic does not exist");
        }
        publishRequests.add(request);
        return new PublishResult().withMessageId(UUID.randomUUID().toString());
    }

    public List<PublishRequest> getPublishRequests(final String topicArn) {
        return publishRequestsByTopicArn.get(topicArn);
    }
}
