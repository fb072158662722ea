/*
 * Reads a metadata object's subscription field and, when it implements KafkaSubscriptionState,
 * returns its subscribed topic set through IFRKafkaConsumerMetadata.
 */
package java.mixins.fusionreactor.api.kafka;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.DynamicFieldGetter;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MixinMethod;
import java.util.Set;

@ClassMatcher(value = "org/apache/kafka/clients/consumer/internals/ConsumerMetadata", interfaceType = KafkaConsumerMetadata.IFRKafkaConsumerMetadata.class, systemKey = "fr.mixin.kafka")
public class KafkaConsumerMetadata {
	
	public interface IFRKafkaConsumerMetadata {
		Set<String> $fr$getTopics();
	}
	
	@DynamicFieldGetter("subscription")
	public Object $fr$getSubscription() {
		return null;
	}

	/**
	 * Returns null when the subscription is null, lacks KafkaSubscriptionState, or reading it
	 * throws. Otherwise the set comes straight from $fr$getSubscription on that state.
	 */
	@MixinMethod(mappings = { @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/KafkaConsumerMetadata$Proxy$SubscriptionState", newName = "org/apache/kafka/clients/consumer/internals/SubscriptionState") })
	public Set<String> $fr$getTopics() {
		try {
			Object subscription = $fr$getSubscription();
			
			if(!(subscription instanceof KafkaSubscriptionState)) {
				return null;
			}
			
			return ((KafkaSubscriptionState)subscription).$fr$getSubscription();
		}
		catch (Throwable e) {
			return null;
		}
	}
}
