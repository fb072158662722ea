/*
 * Gives Kafka's RecordBatch and ProducerBatch classes an $fr$recordCount accessor through
 * IProducerRecordCount. KafkaProducerSender reads it to split a response's latency across the
 * records in each batch.
 */
package java.mixins.fusionreactor.api.kafka;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.MixinMethod;

@ClassMatcher(
        value = {
                "org/apache/kafka/clients/producer/internals/RecordBatch",
                "org/apache/kafka/clients/producer/internals/ProducerBatch"
        },
        systemKey = "fr.mixin.kafka",
        interfaceType = ProducerBatchRecord.IProducerRecordCount.class
)
public class ProducerBatchRecord {

    // The accessor returns this as is, and KafkaProducerSender makes one transaction per counted
    // record.
    int recordCount;

    @MixinMethod
    public int $fr$recordCount() {
        return recordCount;
    }

    public interface IProducerRecordCount {
        int $fr$recordCount();
    }
}
