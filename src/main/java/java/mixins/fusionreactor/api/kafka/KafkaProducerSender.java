/*
 * Replaces Sender.handleProduceResponse so that each record in the response's batches gets one
 * synthetic "Kafka"/"Producer" transaction, and the call then always reaches
 * $fr$handleProduceResponse with the same arguments from a finally block. Record counts come from
 * batches that implement ProducerBatchRecord.IProducerRecordCount. Timing comes from the
 * response's receive time and latency, split evenly across the records. Every Throwable from
 * tracking is caught, so it cannot disturb handling of the response.
 */
package java.mixins.fusionreactor.api.kafka;

import java.management.fusionreactor.ITransaction;
import java.management.fusionreactor.ITransactionFactory;
import java.management.fusionreactor.Management;
import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.DynamicFieldGetter;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MethodReplacer;
import java.util.Map;

@ClassMatcher(
        value = "org/apache/kafka/clients/producer/internals/Sender",
        systemKey = "fr.mixin.kafka",
        interfaceType = KafkaProducerSender.IKafkaSender.class
)
public class KafkaProducerSender {

    @DynamicFieldGetter("metadata")
    public Object $fr$getMetadata() {
        return null;
    }

    @MethodReplacer(
            mappings = {
                    @Mapping(
                            newName = "org/apache/kafka/clients/ClientResponse",
                            oldName = "java/mixins/fusionreactor/api/kafka/KafkaProducerSender$Proxy$1"
                    ),
                    @Mapping(
                            newName = "org/apache/kafka/common/TopicPartition",
                            oldName = "java/mixins/fusionreactor/api/kafka/KafkaProducerSender$Proxy$2"
                    ),
                    @Mapping(
                            newName = "org/apache/kafka/clients/ClientRequest",
                            oldName = "java/mixins/fusionreactor/api/kafka/KafkaProducerSender$Proxy$4"
                    )
            }
    )
    public void handleProduceResponse(Proxy$1 response, Map<Proxy$2, Object> batches, long now) {
        try {
            long totalRecords = 0;
            // The first pass adds up record counts over all batches, and batches without the count
            // interface add nothing.
            for (Object batch : batches.values()) {
                if (batch instanceof ProducerBatchRecord.IProducerRecordCount) {
                    totalRecords += ((ProducerBatchRecord.IProducerRecordCount) batch).$fr$recordCount();
                }
            }

            // With no countable records, no transactions are made, which also keeps the division
            // below from dividing by zero; the finally still runs the handler.
            if (totalRecords == 0)
                return;

            long responseStop = response.receivedTimeMs();
            long duration = response.requestLatencyMs();
            // The start time is worked back from the receive time: received at 10,000 ms with a
            // latency of 300 ms gives a start of 9,700 ms.
            long requestStart = responseStop - duration;

            // The latency is split evenly and truncated: 300 ms over 4 records gives 75 ms each,
            // and over 7 records 42.86 becomes 42. Every transaction spans requestStart to
            // requestStart + meanDuration, so they overlap rather than follow one another.
            long meanDuration = (long) (((double) duration) / totalRecords);

            // If the factory is null, each createSyntheticTransaction call below throws inside the
            // inner try, that failure is swallowed, and no transactions are recorded.
            ITransactionFactory factory = Management.getTransactionFactory();

            Object metadata = $fr$getMetadata();

            for (Map.Entry<Proxy$2, Object> entry : batches.entrySet()) {
                Proxy$2 key = entry.getKey();
                Object batch = entry.getValue();

                int recordCount = 0;
                if (batch instanceof ProducerBatchRecord.IProducerRecordCount)
                    recordCount = ((ProducerBatchRecord.IProducerRecordCount) batch).$fr$recordCount();

                // One synthetic transaction per record in the batch
                for (int i = 0; i < recordCount; i++) {
                    ITransaction syntheticTransaction = null;
                    try {
                        syntheticTransaction = factory.createSyntheticTransaction("Kafka", "Producer", requestStart, requestStart + meanDuration);
                        // The partition key's toString supplies both the description and the
                        // "__txn_pivot" value, so every record in a batch shares them.
                        syntheticTransaction.setDescription("TopicPartition: " + key.toString());
                        syntheticTransaction.setInternalProperty("__txn_ds_type", "framework");
                        syntheticTransaction.setInternalProperty("__txn_pivot", key.toString());

                        // The data source is the leader's "host:port" from the metadata lookup, or
                        // "Unknown" when the metadata field does not implement IKafkaMeta.
                        if(metadata instanceof KafkaMetadata.IKafkaMeta)
                            syntheticTransaction.setInternalProperty("__txn_data_source",
                                    ((KafkaMetadata.IKafkaMeta) metadata).$fr$getHostAddress(key));
                        else
                            syntheticTransaction.setInternalProperty("__txn_data_source", "Unknown");
                    } catch (Throwable ignored) {
                    } finally {
                        // Closing in finally means a transaction created before a failing setter
                        // is still closed.
                        if (syntheticTransaction != null)
                            syntheticTransaction.close();
                    }
                }
            }
        } catch (Throwable ignored) {
        } finally {
            // This runs exactly once on every path, including the early return for zero records
            // and any failure during tracking.
            $fr$handleProduceResponse(response, batches, now);
        }
    }

        public void $fr$handleProduceResponse(Proxy$1 response, Map<Proxy$2, Object> batches, long now) {
        }

        // Placeholder types, remapped to the Kafka classes named in the mappings above
        public class Proxy$1 {
            public long receivedTimeMs() {
                return -1;
            }

            public long requestLatencyMs() {
                return -1;
            }

            public Proxy$4 request() {
                return null;
            }
        }

        public class Proxy$2 {
        }

        public class Proxy$4 {
            public long sendTimeMs() {
                return -1;
            }
        }

    public interface IKafkaSender {

    }
}
