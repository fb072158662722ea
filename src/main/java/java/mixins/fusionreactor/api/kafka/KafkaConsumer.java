/*
 * Gathers descriptive values from a consumer for IKafkaConsumer: its metadata object, client id,
 * group id, coordinator node and one assigned partition. Group id and coordinator node are
 * delegated to the consumer's coordinator through ConsumerCoordinator.IConsumerCoordinator, and
 * the assignment is read through KafkaSubscriptionState. Each delegating getter catches every
 * Throwable and returns null, so a failure never reaches the caller.
 */
package java.mixins.fusionreactor.api.kafka;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.DynamicFieldGetter;
import java.mixins.fusionreactor.annotations.FieldGetter;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MixinMethod;
import java.util.Iterator;
import java.util.Set;

@ClassMatcher(value = "org/apache/kafka/clients/consumer/KafkaConsumer", interfaceType = KafkaConsumer.IKafkaConsumer.class, systemKey = "fr.mixin.kafka")
public abstract class KafkaConsumer {

	public interface IKafkaConsumer {

		Object $fr$getMetadata();

		String $fr$getGroupId();

		String $fr$getCoordinatorNode();

		String $fr$getClientId();

		String $fr$getAssignment();
	}

	/**
	 * Read by $fr$getGroupId and $fr$getCoordinatorNode, which return null when it is absent or
	 * does not implement IConsumerCoordinator.
	 */
	private Proxy$1 coordinator;

	/**
	 * Read by $fr$getAssignment, which needs it to implement KafkaSubscriptionState.
	 */
	private Proxy$2 subscriptions;

	@DynamicFieldGetter("metadata")
	public Object $fr$getMetadata() {
		return null;
	}

	@MixinMethod(mappings = { @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/KafkaConsumer$Proxy$1", newName = "org/apache/kafka/clients/consumer/internals/ConsumerCoordinator") })
	public String $fr$getGroupId() {
		try {
			Proxy$1 coor = this.coordinator;

			if (coor == null) {
				return null;
			}

			// The cast below is made only after this check, so a coordinator lacking the interface
			// gives null rather than a ClassCastException.
			if(!(coor instanceof ConsumerCoordinator.IConsumerCoordinator)) {
				return null;
			}
			
			return ((ConsumerCoordinator.IConsumerCoordinator)coor).$fr$getGroupId();
		}
		catch (Throwable e) {
			return null;
		}
	}

	@MixinMethod(mappings = { @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/KafkaConsumer$Proxy$1", newName = "org/apache/kafka/clients/consumer/internals/ConsumerCoordinator") })
	public String $fr$getCoordinatorNode() {
		try {
			Proxy$1 coor = this.coordinator;

			if (coor == null) {
				return null;
			}

			// Same guard as in $fr$getGroupId, so both getters answer null in the same cases.
			if(!(coor instanceof ConsumerCoordinator.IConsumerCoordinator)) {
				return null;
			}
			
			return ((ConsumerCoordinator.IConsumerCoordinator)coor).$fr$getCoordinatorNode();
		}
		catch (Throwable e) {
			return null;
		}
	}

	@FieldGetter(value = "clientId")
	abstract String $fr$getClientId();

	@MixinMethod(mappings = { @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/KafkaConsumer$Proxy$2", newName = "org/apache/kafka/clients/consumer/internals/SubscriptionState"), @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/KafkaConsumer$Proxy$3", newName = "org/apache/kafka/common/TopicPartition") })
	public String $fr$getAssignment() {
		try {
			Proxy$2 subscriptions = this.subscriptions;

			// instanceof is false for null, so this one check also covers a missing subscriptions
			// field.
			if (!(subscriptions instanceof KafkaSubscriptionState)) {
				return null;
			}

			Set set = ((KafkaSubscriptionState) subscriptions).$fr$getAssignments();

			// An empty set gives null, the same as a failure; a null set throws at isEmpty and is
			// caught the same way.
			if (set.isEmpty()) {
				return null;
			}

			// only the first assigned partition is reported
			Iterator iterator = set.iterator();
			// Which element comes first depends on the iteration order of the returned set. Its
			// toString text is what gets reported.
			Proxy$3 topic = (Proxy$3) iterator.next();

			return topic.toString();
		}
		catch (Throwable e) {
			return null;
		}
	}

	// stands in for org/apache/kafka/clients/consumer/internals/ConsumerCoordinator
	private class Proxy$1 {
		

	}

	// stands in for org/apache/kafka/clients/consumer/internals/SubscriptionState
	private class Proxy$2 {

	}
	
	// stands in for org/apache/kafka/common/TopicPartition
	private class Proxy$3 {
		
	}
}
