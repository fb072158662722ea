/*
 * Replaces KafkaProducer.doSend so that each send is tracked as a "Kafka"/"Producer" transaction,
 * while the record is still sent through $fr$doSend. With no transaction factory, the send runs
 * untracked. If setting up the transaction throws, the send goes ahead anyway and any transaction
 * already created is closed. After a send that succeeds, the transaction and the producer's
 * metadata are handed to the returned future when it implements KafkaFuture.IKafkaFuture, and the
 * transaction is then closed.
 */
package java.mixins.fusionreactor.api.kafka;

import java.management.fusionreactor.ITransaction;
import java.management.fusionreactor.ITransactionFactory;
import java.management.fusionreactor.Management;
import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.DynamicFieldGetter;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MethodReplacer;
import java.util.concurrent.Future;

@ClassMatcher(
        value = "org/apache/kafka/clients/producer/KafkaProducer",
        systemKey = "fr.mixin.kafka",
        interfaceType = KafkaProducer.IKafkaProducer.class
)
public class KafkaProducer<K, V> {

    /**
     * The value is used only after an instanceof check against IKafkaMeta, so null or an object of
     * any other type just skips the metadata step.
     */
    @DynamicFieldGetter("metadata")
    private Object $fr$getMetadata() {
        return null;
    }

    @MethodReplacer(
            mappings = {
                    @Mapping(
                            oldName = "java/mixins/fusionreactor/api/kafka/KafkaProducer$Proxy$1",
                            newName = "org/apache/kafka/clients/producer/RecordMetadata"
                    ),
                    @Mapping(
                            oldName = "java/mixins/fusionreactor/api/kafka/KafkaProducer$Proxy$2",
                            newName = "org/apache/kafka/clients/producer/ProducerRecord"
                    ),
                    @Mapping(
                            oldName = "java/mixins/fusionreactor/api/kafka/KafkaProducer$Proxy$3",
                            newName = "org/apache/kafka/clients/producer/Callback"
                    )
            }
    )
    public Future<KafkaProducer<K, V>.Proxy$1> doSend(KafkaProducer<K, V>.Proxy$2<K, V> record, KafkaProducer<K, V>.Proxy$3 callback) {
        ITransactionFactory factory = Management.getTransactionFactory();
        if(factory == null)
            return $fr$doSend(record, callback);

        ITransaction txn = null;

        try {
            // The description below reads record.topic() and record.key(), so topic "orders" with
            // key 42 gives "Topic: orders, Key: 42", and a null key shows as "Key: null".
            txn = factory.createTransaction("Kafka", "Producer", true);
            txn.setInternalProperty("__txn_hc_ignore", "Ignore me.");

            txn.setDescription("Topic: " + record.topic() + ", Key: " + record.key());
        } catch (Throwable ignored) {
            // A failure while setting up tracking must not stop the send, so the record is sent
            // anyway, and a transaction created before the failure is closed rather than left
            // open.
            Future<KafkaProducer<K, V>.Proxy$1> future = $fr$doSend(record, callback);
            if(txn != null)
                txn.close();
            return future;
        }

        Future<KafkaProducer<K, V>.Proxy$1> future;

        try {
            future = $fr$doSend(record, callback);
        } catch (Exception e) {
            // A send that throws has the exception recorded on the transaction, which is then
            // closed, and the exception is rethrown, so the caller sees the same exception it
            // would see without tracking.
            txn.setTrappedThrowable(e);
            txn.close();
            throw e;
        }

        try {
            // Only futures that implement IKafkaFuture receive the transaction and metadata,
            // through $fr$setTxn and $fr$setMeta; any other future is returned without them.
            if(future instanceof KafkaFuture.IKafkaFuture) {
                KafkaFuture.IKafkaFuture kfuture = (KafkaFuture.IKafkaFuture) future;
                kfuture.$fr$setTxn(txn);

                Object metadata = $fr$getMetadata();
                if(metadata instanceof KafkaMetadata.IKafkaMeta)
                    kfuture.$fr$setMeta((KafkaMetadata.IKafkaMeta) metadata);
            }

            // Failures here are ignored, and the finally closes the transaction on every path
            // before the future is returned unchanged.
            txn.setInternalProperty("__txn_pivot_second", record.topic());
        } catch (Throwable ignored) {
        } finally {
            txn.close();
        }

        return future;
    }

        /**
         * Every path through doSend calls this exactly once, so each record is sent once whether
         * tracking works or not.
         */
        public Future<KafkaProducer<K, V>.Proxy$1> $fr$doSend(Proxy$2 record, KafkaProducer<K, V>.Proxy$3 callback) {
            return null;
        }

        // Placeholder types, remapped to the Kafka classes named in the mappings above
        public class Proxy$1 {
        }

        public class Proxy$2<K, V> {
            public String topic() {
                return null;
            }

            public Long timestamp() {
                return null;
            }

            public Object key() {
                return null;
            }

            public Integer partition() {
                return null;
            }
        }

        public class Proxy$3 {
        }

    public interface IKafkaProducer {

    }
}
