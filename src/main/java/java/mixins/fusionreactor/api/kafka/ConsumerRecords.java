/*
 * Summarises a batch of records as a map from each partition's toString text to the number of
 * records held for it, exposed through IConsumerRecords.
 */
package java.mixins.fusionreactor.api.kafka;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MixinMethod;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@ClassMatcher(value = "org/apache/kafka/clients/consumer/ConsumerRecords", interfaceType = ConsumerRecords.IConsumerRecords.class, systemKey = "fr.mixin.kafka")
public class ConsumerRecords<K, V> {
	
	public interface IConsumerRecords {
		Map<String, Integer> $fr$getRecords();
	}
	
	/**
	 * The map is filled partition by partition in the set's iteration order, and a failure part
	 * way through returns what was filled so far. For example, if partitions() gives three
	 * partitions and records() throws or returns null on the third, the result holds counts for
	 * the first two only. If partitions() itself returns null, the result is empty.
	 */
	@MixinMethod(mappings = { @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/ConsumerRecords$Proxy$1", newName = "org/apache/kafka/common/TopicPartition"), @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/ConsumerRecords$Proxy$2", newName = "org/apache/kafka/clients/consumer/ConsumerRecord") }) 
	public Map<String, Integer> $fr$getRecords() {
		HashMap<String, Integer> map = new HashMap<>();

		try {
			Set<Proxy$1> partitions = partitions();

			for (Proxy$1 partition : partitions) {
				List<Proxy$2<K, V>> records = records(partition);

				map.put(partition.toString(), records.size());
			}

			return map;
		}
		catch (Throwable e) {
			return map;
		}
	}

	public List<Proxy$2<K, V>> records(Proxy$1 partition) {
		return null;
	}

	public Set<Proxy$1> partitions() {
		return null;
	}

	// stands in for org/apache/kafka/common/TopicPartition
	private class Proxy$1 {
		
	}

	// stands in for org/apache/kafka/clients/consumer/ConsumerRecord
	private class Proxy$2<K, V> {
		
	}
}
