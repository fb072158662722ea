/*
 * Checks that completing a woven RedissonPromise that carries a transaction records a closed
 * Redis/Callback transaction, linked to the command transaction, before the wrapped $fr$trySuccess
 * or $fr$tryFailure runs, and that the $fr$ method's result reaches the caller. WovenPromise notes
 * how many transactions the factory had created when each $fr$ method runs, which shows that
 * order. The transaction and start time are set with $fr$setTransaction and $fr$setStartTime
 * before the promise is completed.
 */
package mixins.fusionreactor.api.redisson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import agent.Agent;
import agent.RecordingTransaction;

import java.management.fusionreactor.ITransaction;
import java.mixins.fusionreactor.api.redisson.RedissonPromise;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class RedissonPromiseTest
{
  /** A RedissonPromise after weaving: each original notes how many transactions were made before it. */
  static class WovenPromise extends RedissonPromise<String>
  {
    final Agent agent;
    final List<String> originals = new ArrayList<String>();

    WovenPromise(Agent agent)
    {
      this.agent = agent;
    }

    @Override
    public boolean $fr$trySuccess(String result)
    {
      originals.add("success " + result + " after " + agent.transactions.created.size());
      return true;
    }

    @Override
    public boolean $fr$tryFailure(Throwable cause)
    {
      originals.add("failure " + cause.getMessage() + " after " + agent.transactions.created.size());
      // Returns false so the test can see that the $fr$ result, not a fixed value, reaches the
      // caller of tryFailure.
      return false;
    }
  }

  @After
  public void clear()
  {
    Agent.clear();
  }

  @Test
  public void completingATrackedPromiseRecordsALinkedCallback()
  {
    Agent agent = Agent.install();
    // This command is the first created transaction, so the callbacks become items 1 and 2 of
    // created.
    ITransaction command = agent.transactions.createTransaction("Redis", "Command", true);
    command.setDescription("GET k");
    WovenPromise promise = new WovenPromise(agent);
    promise.$fr$setTransaction(command);
    promise.$fr$setStartTime(1000);

    assertTrue(promise.trySuccess("v"));
    assertFalse(promise.tryFailure(new IllegalStateException("gone")));

    // After 2 and after 3: the success callback is the second transaction and the failure callback
    // is the third, and each was made before its $fr$ method ran.
    assertEquals(Arrays.asList("success v after 2", "failure gone after 3"), promise.originals);
    for (RecordingTransaction callback : agent.transactions.created.subList(1, 3))
    {
      assertEquals("Redis", callback.getFlavour());
      assertEquals("Callback", callback.getSubFlavour());
      // The promise's start time was set to 1000; the test expects each callback to start at 1001.
      assertEquals(1001, callback.startTime);
      assertEquals("Callback: GET k", callback.getDescription());
      assertEquals("Ignore me.", callback.getInternalProperty("__txn_hc_ignore"));
      assertTrue(callback.closed);
    }
    assertEquals(agent.transactions.created.subList(1, 3), ((RecordingTransaction)command).links);
  }

  @Test
  public void withoutATransactionOnlyTheOriginalRuns()
  {
    Agent agent = Agent.install();
    WovenPromise promise = new WovenPromise(agent);
    // Not an ITransaction, so the promise is expected to skip tracking, and created stays at 0 for
    // both calls.
    promise.$fr$setTransaction("not a transaction");
    assertTrue(promise.trySuccess("v"));
    assertFalse(promise.tryFailure(new IllegalStateException("gone")));
    assertEquals(Arrays.asList("success v after 0", "failure gone after 0"), promise.originals);
  }
}
