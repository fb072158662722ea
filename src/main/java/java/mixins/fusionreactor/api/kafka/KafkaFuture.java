/*
 * Links a producer send future to a transaction and metadata by forwarding to its result object
 * through ProduceRequestResult.IProduceRequestResult. It also reads back the transaction id and
 * the target partition. Every method catches Throwable: the setters then do nothing and the
 * getters return -1.
 */
package java.mixins.fusionreactor.api.kafka;

import java.management.fusionreactor.ITransaction;
import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MixinMethod;

@ClassMatcher(value = "org/apache/kafka/clients/producer/internals/FutureRecordMetadata", interfaceType = KafkaFuture.IKafkaFuture.class, systemKey = "fr.mixin.kafka")
public class KafkaFuture {

	public interface IKafkaFuture {
		void $fr$setTxn(ITransaction txn);
		
		long $fr$getTxn();
		
		int $fr$getPartition();
		
		void $fr$setMeta(KafkaMetadata.IKafkaMeta meta);
	}

	/**
	 * Every method goes through this field; when it is null or lacks IProduceRequestResult, the
	 * setters have no effect and $fr$getTxn returns -1.
	 */
	private Proxy$1 result;

	@MixinMethod(mappings = { @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/KafkaFuture$Proxy$1", newName = "org/apache/kafka/clients/producer/internals/ProduceRequestResult") })
	public void $fr$setTxn(ITransaction txn) {
		try {
			if (result instanceof ProduceRequestResult.IProduceRequestResult) {
				((ProduceRequestResult.IProduceRequestResult) result).$fr$setTxn(txn);
			}
		}
		catch (Throwable e) {}
	}

	@MixinMethod(mappings = { @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/KafkaFuture$Proxy$1", newName = "org/apache/kafka/clients/producer/internals/ProduceRequestResult") })
	public void $fr$setMeta(KafkaMetadata.IKafkaMeta meta) {
		try {
			if (result instanceof ProduceRequestResult.IProduceRequestResult) {
				((ProduceRequestResult.IProduceRequestResult) result).$fr$setMeta(meta);
			}
		}
		catch (Throwable e) {}
	}

	/**
	 * Gives -1 when no result is linked, and also when the stored transaction is null, since
	 * getTransactionId then throws and is caught.
	 */
	@MixinMethod(mappings = { @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/KafkaFuture$Proxy$1", newName = "org/apache/kafka/clients/producer/internals/ProduceRequestResult") })
	public long $fr$getTxn() {
		try {
			if (!(result instanceof ProduceRequestResult.IProduceRequestResult)) {
				return -1;
			}
			
			return ((ProduceRequestResult.IProduceRequestResult) result).$fr$getTxn().getTransactionId();
		}
		catch (Throwable e) {
			return -1;
		}
	}
	
	/**
	 * Reads the partition number from the result's topic partition. A null result or topic
	 * partition throws inside the try and yields -1, which cannot be mistaken for a real partition
	 * number, because Kafka numbers partitions from zero.
	 */
	@MixinMethod(mappings = { @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/KafkaFuture$Proxy$1", newName = "org/apache/kafka/clients/producer/internals/ProduceRequestResult"), @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/KafkaFuture$Proxy$2", newName = "org/apache/kafka/common/TopicPartition") })
	public int $fr$getPartition() {
		try {
			return result.topicPartition().partition();
		}
		
		catch (Throwable e) {
			return -1;
		}
	}
	
	// stands in for org/apache/kafka/clients/producer/internals/ProduceRequestResult
	public class Proxy$1 {
		
		Proxy$2 topicPartition() {
			return null;
		}
	}

	// stands in for org/apache/kafka/common/TopicPartition
	public class Proxy$2 {

		public int partition() {
			return 0;
		}
	}
}
