/*
 * Adds a stored transaction and a metadata reference to Kafka's ProduceRequestResult, and
 * completes that transaction when the result is done. Both done variants run $fr$done before any
 * tracking, then record the error, partition pivot, data source and description on the stored
 * transaction. The no-argument done closes the stored transaction on every path once it has one.
 * The three-argument done also times the completion as a synthetic "Kafka"/"Callback" transaction
 * linked to the stored one, and runs $fr$done exactly once on every path.
 */
package java.mixins.fusionreactor.api.kafka;

import java.management.fusionreactor.ITransaction;
import java.management.fusionreactor.Management;
import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.FieldMixin;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MethodReplacer;
import java.mixins.fusionreactor.annotations.MixinMethod;

@ClassMatcher(
        value = "org/apache/kafka/clients/producer/internals/ProduceRequestResult",
        systemKey = "fr.mixin.kafka",
        interfaceType = ProduceRequestResult.IProduceRequestResult.class
)
public class ProduceRequestResult {

    /**
     * Null unless $fr$setTxn was called, and both done methods skip their tracking when it is
     * null.
     */
    @FieldMixin
    private ITransaction $fr$txn;

    @FieldMixin
    private KafkaMetadata.IKafkaMeta $fr$kafkaMeta;
    private volatile RuntimeException error;

    /**
     * Both done() and $fr$getHostAddress read this for the pivot, the partition number and the
     * leader lookup; its type Proxy$1 is paired with TopicPartition by the done() mapping.
     */
    private final Proxy$1 topicPartition = null;

    @MixinMethod
    public ITransaction $fr$getTxn() {
        return $fr$txn;
    }

    @MixinMethod
    public void $fr$setTxn(ITransaction txn) {
        this.$fr$txn = txn;
    }

    @MixinMethod
    public void $fr$setMeta(KafkaMetadata.IKafkaMeta meta) {
        this.$fr$kafkaMeta = meta;
    }

    @MixinMethod
    public KafkaMetadata.IKafkaMeta $fr$getKafkaMeta() {
        return $fr$kafkaMeta;
    }

    @MethodReplacer(
            mappings = @Mapping(
                    oldName = "java/mixins/fusionreactor/api/kafka/ProduceRequestResult$Proxy$1",
                    newName = "org/apache/kafka/common/TopicPartition"
            )
    )
    public void done() {
        // $fr$done runs first, so no failure in tracking can keep it from running.
        $fr$done();

        ITransaction txn = $fr$getTxn();
        // Results with no transaction set need nothing more.
        if (txn == null)
            return;

        try {
            txn.setTrappedThrowable(error);
            txn.setInternalProperty("__txn_pivot", topicPartition.toString());
            txn.setInternalProperty("__txn_ds_type", "framework");
            txn.setInternalProperty("__txn_hc_ignore", "Ignore me.");
            // The partition is appended to the existing description, so "Topic: orders, Key: 42"
            // becomes "Topic: orders, Key: 42, Partition: 3".
            txn.setDescription(txn.getDescription() + ", Partition: " + topicPartition.partition());
            KafkaMetadata.IKafkaMeta meta = $fr$getKafkaMeta();
            if (meta != null) {
                String address = meta.$fr$getHostAddress(topicPartition);
                txn.setInternalProperty("__txn_data_source", address);
            } else {
                txn.setInternalProperty("__txn_data_source", "Unknown");
            }
        } catch (Throwable ignored) {
            // The transaction is closed exactly once, either here after a failure or below after
            // success.
            txn.close();
            return;
        }

        txn.close();
    }

        private void $fr$done() {

        }

    @MethodReplacer(
            mappings = @Mapping(
                    oldName = "java/mixins/fusionreactor/api/kafka/ProduceRequestResult$Proxy$1",
                    newName = "org/apache/kafka/common/TopicPartition"
            )
    )
    public void done(Proxy$1 topicPartition, long baseOffset, RuntimeException exception) {
        ITransaction syntheticTransaction = null;
        boolean origInvoked = false;
        boolean origFailed = false;

        try {
            // The synthetic transaction is started with the current time before $fr$done runs, so
            // its span covers the completion work.
            syntheticTransaction = Management.getTransactionFactory().createSyntheticTransaction("Kafka", "Callback", System.currentTimeMillis(), 0);
            syntheticTransaction.setDescription("Callback: " + topicPartition.toString());
            syntheticTransaction.setInternalProperty("__txn_hc_ignore", "Ignore me.");

            try {
                // The flag is set before the call, so the finally never runs $fr$done a second
                // time even if this call throws.
                origInvoked = true;
                $fr$done(topicPartition, baseOffset, exception);
            } catch (Exception e) {
                // An Exception from $fr$done is recorded on the synthetic transaction and
                // rethrown, and origFailed makes the outer catch pass it on instead of swallowing
                // it.
                syntheticTransaction.setTrappedThrowable(e);
                syntheticTransaction.close();
                origFailed = true;
                throw e;
            }

            ITransaction txn = $fr$getTxn();
            if (txn == null) {
                syntheticTransaction.close();
                return;
            }

            // This is the same recording as done(), but it uses the exception passed in rather
            // than the error field.
            txn.setTrappedThrowable(exception);
            txn.setInternalProperty("__txn_pivot", topicPartition.toString());
            txn.setInternalProperty("__txn_ds_type", "framework");
            txn.setDescription(txn.getDescription() + ", Partition: " + topicPartition.partition());
            KafkaMetadata.IKafkaMeta meta = $fr$getKafkaMeta();
            if (meta != null) {
                String address = meta.$fr$getHostAddress(topicPartition);
                txn.setInternalProperty("__txn_data_source", address);
            } else {
                txn.setInternalProperty("__txn_data_source", "Unknown");
            }

            // Linking ties the callback's timing to the send's transaction.
            txn.link(syntheticTransaction);
        } catch (Throwable t) {
            // Only a failure of $fr$done propagates; failures in tracking are dropped.
            if (origFailed)
                throw t;
        } finally {
            // The original method must run even if the instrumentation failed before calling it
            if (!origInvoked)
                $fr$done(topicPartition, baseOffset, exception);
            if (syntheticTransaction != null)
                syntheticTransaction.close();
        }
    }

        public void $fr$done(Proxy$1 topicPartition, long baseOffset, RuntimeException exception) {

        }

    /**
     * These accessors are exposed through the interface that the class matcher names, so other
     * code can set or read the transaction and metadata.
     */
    public interface IProduceRequestResult {
        void $fr$setTxn(ITransaction txn);
        ITransaction $fr$getTxn();
        void $fr$setMeta(KafkaMetadata.IKafkaMeta meta);
    }

        // Placeholder type, remapped to org/apache/kafka/common/TopicPartition
        public class Proxy$1 {
            public int partition() {
                return 0;
            }
        }
}
