/*
 * Exposes two members of Kafka's consumer SubscriptionState through $fr$ methods: the assigned
 * partitions and the subscribed topic names, each tied by its BridgedMethod value.
 */
package java.mixins.fusionreactor.api.kafka;

import java.mixins.fusionreactor.annotations.BridgedMethod;
import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.util.Set;

@ClassMatcher(
        value = "org/apache/kafka/clients/consumer/internals/SubscriptionState",
        systemKey = "fr.mixin.kafka"
)
public interface KafkaSubscriptionState {

    @BridgedMethod(
            value = "assignedPartitions"
    )
    Set $fr$getAssignments();

    @BridgedMethod(
            value = "subscription"
    )
    Set<String> $fr$getSubscription();
}
