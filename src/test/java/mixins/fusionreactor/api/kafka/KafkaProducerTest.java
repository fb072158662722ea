/*
 * Tests the Kafka producer mixins on subclasses that play the woven classes, with transactions
 * recorded by the Agent's factory. doSend opens a Producer transaction and gives it to the
 * returned future. The Sender turns each produce response into timed spans, one per record. done
 * opens a Callback transaction and fills in the transaction attached to the result, and
 * KafkaFuture reports the transaction id of its result. Clearing the Agent after each test keeps
 * tests from sharing transactions.
 */
package mixins.fusionreactor.api.kafka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import agent.Agent;
import agent.RecordingTransaction;

import java.lang.reflect.Field;
import java.management.fusionreactor.ITransaction;
import java.mixins.fusionreactor.api.kafka.KafkaFuture;
import java.mixins.fusionreactor.api.kafka.KafkaMetadata;
import java.mixins.fusionreactor.api.kafka.KafkaProducer;
import java.mixins.fusionreactor.api.kafka.KafkaProducerSender;
import java.mixins.fusionreactor.api.kafka.ProduceRequestResult;
import java.mixins.fusionreactor.api.kafka.ProducerBatchRecord;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Test;

public class KafkaProducerTest
{
  /** The future that a woven doSend returns. */
  static class WovenSendFuture extends CompletableFuture<KafkaProducer<String, String>.Proxy$1> implements KafkaFuture.IKafkaFuture
  {
    ITransaction txn;

    public void $fr$setTxn(ITransaction txn)
    {
      this.txn = txn;
    }

    public long $fr$getTxn()
    {
      return -1;
    }

    public int $fr$getPartition()
    {
      return -1;
    }

    public void $fr$setMeta(KafkaMetadata.IKafkaMeta meta)
    {
    }
  }

  /** A KafkaProducer after weaving: the original doSend answers with a future or fails. */
  static class WovenProducer extends KafkaProducer<String, String>
  {
    final WovenSendFuture future = new WovenSendFuture();
    /**
     * When set, $fr$doSend throws it, which drives the failure path.
     */
    RuntimeException failure;

    @Override
    public Future<KafkaProducer<String, String>.Proxy$1> $fr$doSend(Proxy$2 record, KafkaProducer<String, String>.Proxy$3 callback)
    {
      if (failure != null)
      {
        throw failure;
      }
      return future;
    }

    KafkaProducer<String, String>.Proxy$2<String, String> record(final String topic, final String key)
    {
      return new Proxy$2<String, String>()
      {
        @Override
        public String topic()
        {
          return topic;
        }

        @Override
        public Object key()
        {
          return key;
        }
      };
    }
  }

  /** A Sender after weaving: the original handler counts its calls. */
  static class WovenSender extends KafkaProducerSender
  {
    Object metadata;
    int handled;

    /**
     * The mixin reads this as the sender's metadata; the tests set it to LEADERS or null.
     */
    @Override
    public Object $fr$getMetadata()
    {
      return metadata;
    }

    @Override
    public void $fr$handleProduceResponse(Proxy$1 response, Map<Proxy$2, Object> batches, long now)
    {
      handled++;
    }

    /**
     * A partition is known only by its toString text, which both the span description and the
     * LEADERS lookup use.
     */
    Proxy$2 partition(final String name)
    {
      return new Proxy$2()
      {
        @Override
        public String toString()
        {
          return name;
        }
      };
    }
  }

  /** A ProduceRequestResult after weaving: the original done counts its calls. */
  static class WovenResult extends ProduceRequestResult implements ProduceRequestResult.IProduceRequestResult
  {
    int done;
    RuntimeException failure;

    @Override
    public void $fr$done(Proxy$1 topicPartition, long baseOffset, RuntimeException exception)
    {
      done++;
      if (failure != null)
      {
        throw failure;
      }
    }

    Proxy$1 partition(final int number)
    {
      return new Proxy$1()
      {
        @Override
        public int partition()
        {
          return number;
        }

        @Override
        public String toString()
        {
          return "orders-" + number;
        }
      };
    }
  }

  /**
   * Looks up the host from the partition text: a name ending in -0 maps to broker0 and any other
   * name to broker1; it returns no topics.
   */
  static final KafkaMetadata.IKafkaMeta LEADERS = new KafkaMetadata.IKafkaMeta()
  {
    public Set<String> $fr$getTopics()
    {
      return null;
    }

    public String $fr$getHostAddress(Object topicPartition)
    {
      return topicPartition.toString().endsWith("-0") ? "broker0:9092" : "broker1:9092";
    }
  };

  @After
  public void clear()
  {
    Agent.clear();
  }

  @Test
  public void aSendIsTrackedAndHandedToItsFuture()
  {
    Agent agent = Agent.install();
    WovenProducer producer = new WovenProducer();
    // doSend returns the future from $fr$doSend unchanged.
    assertSame(producer.future, producer.doSend(producer.record("orders", "k1"), null));

    RecordingTransaction txn = agent.transactions.last();
    assertEquals("Kafka", txn.getFlavour());
    assertEquals("Producer", txn.getSubFlavour());
    // The description joins the topic and the key, and the topic is also stored under
    // __txn_pivot_second.
    assertEquals("Topic: orders, Key: k1", txn.getDescription());
    assertEquals("orders", txn.getInternalProperty("__txn_pivot_second"));
    // The future holds the transaction, which is already closed when doSend returns.
    assertSame(txn, producer.future.txn);
    assertTrue(txn.closed);
  }

  @Test
  public void aFailedSendIsTrappedAndRethrownAndAMissingFactorySendsUntracked()
  {
    Agent agent = Agent.install();
    WovenProducer producer = new WovenProducer();
    producer.failure = new IllegalStateException("no broker");
    try
    {
      producer.doSend(producer.record("orders", "k1"), null);
      fail("doSend returned");
    }
    catch (IllegalStateException e)
    {
      assertSame(producer.failure, e);
    }
    RecordingTransaction txn = agent.transactions.last();
    // The exception from $fr$doSend is trapped on the transaction, which is closed, and then
    // rethrown to the caller.
    assertSame(producer.failure, txn.getTrappedThrowable());
    assertTrue(txn.closed);

    // With the factory cleared, no transaction is made and the future gets no link; the kept list
    // still holds only the earlier transaction.
    Agent.clear();
    producer.failure = null;
    assertSame(producer.future, producer.doSend(producer.record("orders", "k1"), null));
    assertNull(producer.future.txn);
    assertEquals(1, agent.transactions.created.size());
  }

  @Test
  public void aResponseIsSpreadOverItsRecords()
  {
    Agent agent = Agent.install();
    WovenSender sender = new WovenSender();
    sender.metadata = LEADERS;
    Map<KafkaProducerSender.Proxy$2, Object> batches = new LinkedHashMap<KafkaProducerSender.Proxy$2, Object>();
    // Three records go on orders-0 and one on orders-1, counted through IProducerRecordCount;
    // LinkedHashMap keeps this order in the spans.
    batches.put(sender.partition("orders-0"), (ProducerBatchRecord.IProducerRecordCount)() -> 3);
    batches.put(sender.partition("orders-1"), (ProducerBatchRecord.IProducerRecordCount)() -> 1);
    KafkaProducerSender.Proxy$1 response = sender.new Proxy$1()
    {
      @Override
      public long receivedTimeMs()
      {
        return 10000;
      }

      @Override
      public long requestLatencyMs()
      {
        return 120;
      }
    };
    // Each span starts at receivedTimeMs minus requestLatencyMs, 10000 - 120 = 9880, and is
    // expected to end at 9910; four records give four spans.
    sender.handleProduceResponse(response, batches, 10001);

    assertEquals(4, agent.transactions.created.size());
    for (int i = 0; i < 4; i++)
    {
      RecordingTransaction span = agent.transactions.created.get(i);
      String partition = i < 3 ? "orders-0" : "orders-1";
      assertEquals("Kafka", span.getFlavour());
      assertEquals("Producer", span.getSubFlavour());
      assertEquals(9880, span.startTime);
      assertEquals(9910, span.endTime);
      assertEquals("TopicPartition: " + partition, span.getDescription());
      // Each span's data source is the leader host that the metadata gives for its partition.
      assertEquals(i < 3 ? "broker0:9092" : "broker1:9092", span.getInternalProperty("__txn_data_source"));
      assertTrue(span.closed);
    }
    assertEquals(1, sender.handled);

    // With no metadata, the data source becomes Unknown; removing orders-0 leaves one record, so
    // one more span is created.
    sender.metadata = null;
    batches.remove(batches.keySet().iterator().next());
    sender.handleProduceResponse(response, batches, 10001);
    assertEquals("Unknown", agent.transactions.last().getInternalProperty("__txn_data_source"));
    // An empty batch map adds no span, but the handler still runs, making three calls in all.
    sender.handleProduceResponse(response, new LinkedHashMap<KafkaProducerSender.Proxy$2, Object>(), 10001);
    assertEquals(5, agent.transactions.created.size());
    assertEquals(3, sender.handled);
  }

  @Test
  public void doneAddsACallbackAndFillsTheAttachedTransaction()
  {
    Agent agent = Agent.install();
    // The result gets a Producer transaction and the LEADERS metadata before done runs.
    ITransaction producer = agent.transactions.createTransaction("Kafka", "Producer", true);
    producer.setDescription("Topic: orders, Key: k1");
    WovenResult result = new WovenResult();
    result.$fr$setTxn(producer);
    result.$fr$setMeta(LEADERS);
    RuntimeException error = new IllegalStateException("not leader");
    // done for partition 1 with an error opens a closed Callback transaction named for the
    // partition. On the producer transaction it traps the error, appends the partition number to
    // the description, sets the pivot and the data source from the partition and its leader, and
    // links the callback.
    result.done(result.partition(1), 42L, error);

    RecordingTransaction callback = agent.transactions.last();
    assertEquals("Kafka", callback.getFlavour());
    assertEquals("Callback", callback.getSubFlavour());
    assertEquals("Callback: orders-1", callback.getDescription());
    assertTrue(callback.closed);
    assertSame(error, producer.getTrappedThrowable());
    assertEquals("Topic: orders, Key: k1, Partition: 1", producer.getDescription());
    assertEquals("orders-1", producer.getInternalProperty("__txn_pivot"));
    assertEquals("broker1:9092", producer.getInternalProperty("__txn_data_source"));
    assertEquals(Arrays.asList(callback), ((RecordingTransaction)producer).links);
    assertEquals(1, result.done);

    // Without an attached transaction, done still creates a closed Callback transaction, the third
    // one created, and calls $fr$done.
    WovenResult untracked = new WovenResult();
    untracked.done(untracked.partition(0), 43L, null);
    assertEquals(3, agent.transactions.created.size());
    assertTrue(agent.transactions.last().closed);
    assertEquals(1, untracked.done);
  }

  @Test
  public void aFailingDoneIsTrappedAndRethrown()
  {
    Agent agent = Agent.install();
    WovenResult result = new WovenResult();
    result.failure = new IllegalStateException("callback failed");
    try
    {
      // A throwing $fr$done is trapped on the Callback transaction, which is closed, and the same
      // exception is rethrown.
      result.done(result.partition(1), 7L, null);
      fail("done returned");
    }
    catch (IllegalStateException e)
    {
      assertSame(result.failure, e);
    }
    RecordingTransaction callback = agent.transactions.last();
    assertEquals("Callback", callback.getSubFlavour());
    assertSame(result.failure, callback.getTrappedThrowable());
    assertTrue(callback.closed);
    assertEquals(1, result.done);
  }

  @Test
  public void aFutureGivesTheIdOfItsResultsTransaction() throws Exception
  {
    Agent agent = Agent.install();
    KafkaFuture future = new KafkaFuture();
    // A future with no result reports -1 as its transaction id.
    assertEquals(-1, future.$fr$getTxn());

    // This is a local subclass of the inner Proxy$1; future.super() supplies the enclosing
    // KafkaFuture that an inner class needs.
    class WovenRequestResult extends KafkaFuture.Proxy$1 implements ProduceRequestResult.IProduceRequestResult
    {
      ITransaction txn;

      WovenRequestResult()
      {
        future.super();
      }

      public void $fr$setTxn(ITransaction txn)
      {
        this.txn = txn;
      }

      public ITransaction $fr$getTxn()
      {
        return txn;
      }

      public void $fr$setMeta(KafkaMetadata.IKafkaMeta meta)
      {
      }
    }
    // Setting the private field gives the future a result that implements IProduceRequestResult
    // but holds no transaction, so the id is still -1.
    Field result = KafkaFuture.class.getDeclaredField("result");
    result.setAccessible(true);
    result.set(future, new WovenRequestResult());
    assertEquals(-1, future.$fr$getTxn());

    ITransaction txn = agent.transactions.createTransaction("Kafka", "Producer", true);
    // After $fr$setTxn, the future reports the id of that transaction.
    future.$fr$setTxn(txn);
    assertEquals(txn.getTransactionId(), future.$fr$getTxn());
  }
}
