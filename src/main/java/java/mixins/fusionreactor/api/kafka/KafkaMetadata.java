/*
 * Adds two lookups to Kafka's Metadata class through IKafkaMeta: the set of topic names, and the
 * "host:port" of the leader node for a partition. Both methods catch every Throwable, so callers
 * get null or "unknown" rather than an exception. The host lookup goes through fetch(), leaderFor,
 * host() and port(), whose Proxy types the mappings pair with Kafka's TopicPartition, Cluster and
 * Node.
 */
package java.mixins.fusionreactor.api.kafka;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MixinMethod;
import java.util.Set;

@ClassMatcher(
        value = "org/apache/kafka/clients/Metadata",
        systemKey = "fr.mixin.kafka",
        interfaceType = KafkaMetadata.IKafkaMeta.class
)
public class KafkaMetadata {

    @MixinMethod
    Set<String> $fr$getTopics() {
        // Any failure inside topics() yields null, so callers must be ready for null as well as a
        // set.
        try {
            return topics();
        } catch (Throwable ignored) {
            return null;
        }
    }

        private Set<String> topics() {
            return null;
        }

    @MixinMethod(
            mappings = {
                    @Mapping(
                            oldName = "java/mixins/fusionreactor/api/kafka/KafkaMetadata$Proxy$1",
                            newName = "org/apache/kafka/common/TopicPartition"
                    ),
                    @Mapping(
                            oldName = "java/mixins/fusionreactor/api/kafka/KafkaMetadata$Proxy$3",
                            newName = "org/apache/kafka/common/Node"
                    ),
                    @Mapping(
                            oldName = "java/mixins/fusionreactor/api/kafka/KafkaMetadata$Proxy$2",
                            newName = "org/apache/kafka/common/Cluster"
                    )
            }
    )
    public String $fr$getHostAddress(Object topicPartition) {
        try {
            // An argument that is not the mapped TopicPartition type, including null, gets
            // "unknown" without any lookup.
            if(!(topicPartition instanceof Proxy$1))
                return "unknown";

            Proxy$3 node = fetch().leaderFor((Proxy$1) topicPartition);
            // A partition with no known leader also gives "unknown"; otherwise host "broker1" and
            // port 9092 become "broker1:9092".
            if(node == null) return "unknown";

            return node.host() + ":" + node.port();
        } catch (Throwable ignored) {
        }

        return "unknown";
    }

        public Proxy$2 fetch() {
            return null;
        }

        // Placeholder types, remapped to the Kafka classes named in the mappings above
        public class Proxy$1 {
        }

        public class Proxy$2 {
            public Proxy$3 leaderFor(Proxy$1 topicPartition) {
                return null;
            }
        }

        public class Proxy$3 {
            public String host() {
                return null;
            }

            public int port() {
                return 0;
            }
        }

    /**
     * KafkaProducer and KafkaProducerSender test their "metadata" field against this interface
     * before calling its methods.
     */
    public interface IKafkaMeta {
        Set<String> $fr$getTopics();

        String $fr$getHostAddress(Object topicPartition);
    }
}
