/*
 * Tests KafkaMetadata's host lookup and KafkaConsumerMetadata's topic lookup on subclasses that
 * play the woven classes. The cluster of the metadata knows a leader only for the led partition.
 * The consumer's subscription field can hold any object.
 */
package mixins.fusionreactor.api.kafka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.mixins.fusionreactor.api.kafka.KafkaConsumerMetadata;
import java.mixins.fusionreactor.api.kafka.KafkaMetadata;
import java.mixins.fusionreactor.api.kafka.KafkaSubscriptionState;
import java.util.Collections;
import java.util.Set;

import org.junit.Test;

public class KafkaMetadataTest
{
  /** A Metadata after weaving, whose cluster knows the leader of one partition. */
  static class WovenMetadata extends KafkaMetadata
  {
    /**
     * Only this instance has a leader; leaderFor compares by identity, so any other partition gets
     * null.
     */
    final Proxy$1 led = new Proxy$1();

    @Override
    public Proxy$2 fetch()
    {
      return new Proxy$2()
      {
        @Override
        public Proxy$3 leaderFor(Proxy$1 partition)
        {
          return partition != led ? null : new Proxy$3()
          {
            @Override
            public String host()
            {
              return "broker1";
            }

            @Override
            public int port()
            {
              return 9092;
            }
          };
        }
      };
    }
  }

  /** A ConsumerMetadata after weaving, whose subscription field is read by name. */
  static class WovenConsumerMetadata extends KafkaConsumerMetadata
  {
    Object subscription;

    @Override
    public Object $fr$getSubscription()
    {
      return subscription;
    }
  }

  @Test
  public void theHostAddressIsThePartitionLeaders()
  {
    WovenMetadata metadata = new WovenMetadata();
    // The address is the leader's host and port joined by a colon, here broker1:9092. With no
    // leader, or with an argument that is not a partition, the result is unknown.
    assertEquals("broker1:9092", metadata.$fr$getHostAddress(metadata.led));
    assertEquals("unknown", metadata.$fr$getHostAddress(metadata.new Proxy$1()));
    assertEquals("unknown", metadata.$fr$getHostAddress("orders-0"));
  }

  @Test
  public void consumerTopicsComeFromTheSubscriptionState()
  {
    WovenConsumerMetadata metadata = new WovenConsumerMetadata();
    metadata.subscription = new KafkaSubscriptionState()
    {
      public Set $fr$getAssignments()
      {
        return null;
      }

      public Set<String> $fr$getSubscription()
      {
        return Collections.singleton("orders");
      }
    };
    // Topics come from $fr$getSubscription on the subscription state; a subscription that is not a
    // KafkaSubscriptionState gives null.
    assertEquals(Collections.singleton("orders"), metadata.$fr$getTopics());
    metadata.subscription = Collections.singleton("orders");
    assertNull(metadata.$fr$getTopics());
  }
}
