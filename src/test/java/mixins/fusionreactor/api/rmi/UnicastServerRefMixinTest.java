/*
 * Checks the woven RMI UnicastServerRef's dispatch. It is expected to open an RMI transaction
 * around $fr$dispatch and name it after the method passed to logCall, recording the client host,
 * the endpoint and the unmarshalled arguments. WovenServerRef imitates a dispatch: it unmarshals
 * two values through RmiUtils, then calls logCall with the place method of
 * UnicastRefMixinTest.Orders. The second test runs a nested dispatch on the same ref from another
 * thread, so the state of each dispatch must stay apart between threads.
 */
package mixins.fusionreactor.api.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import agent.Agent;
import agent.RecordingTransaction;

import java.io.IOException;
import java.mixins.fusionreactor.api.rmi.LiveRefMixin;
import java.mixins.fusionreactor.api.rmi.RmiUtils;
import java.mixins.fusionreactor.api.rmi.UnicastRefMixin;
import java.mixins.fusionreactor.api.rmi.UnicastServerRefMixin;
import java.rmi.Remote;
import java.rmi.server.RemoteCall;

import org.junit.After;
import org.junit.Test;

public class UnicastServerRefMixinTest
{
  static class OrderService implements UnicastRefMixinTest.Orders
  {
    public String place(String item, int quantity)
    {
      return "placed";
    }
  }

  /** A UnicastServerRef after weaving: the original dispatch unmarshals, logs the call and runs it. */
  static class WovenServerRef extends UnicastServerRefMixin implements UnicastRefMixin.IUnicastRef, UnicastServerRefMixin.IUnicastServerRef
  {
    IOException failure;

    @Override
    public void $fr$dispatch(Remote obj, RemoteCall call) throws IOException
    {
      // The test expects these two values joined as a,1 in the extra data.
      RmiUtils.addUnmarshall("a");
      RmiUtils.addUnmarshall(1);
      logCall(obj, UnicastRefMixinTest.PLACE);
      if (failure != null)
      {
        throw failure;
      }
    }

    public LiveRefMixin.ILiveRef $fr$getLiveRef()
    {
      // A null live ref makes the endpoint Local in aDispatchIsTrackedUnderTheCalledMethod.
      return null;
    }

    public String getClientHost()
    {
      return "client1";
    }
  }

  @After
  public void clear()
  {
    Agent.clear();
  }

  @Test
  public void aDispatchIsTrackedUnderTheCalledMethod() throws Exception
  {
    Agent agent = Agent.install();
    new WovenServerRef().dispatch(new OrderService(), null);

    RecordingTransaction txn = agent.transactions.last();
    String name = UnicastRefMixinTest.Orders.class.getName() + ".place";
    assertEquals("RMI", txn.getFlavour());
    assertEquals(name, txn.getDescription());
    assertEquals(name, txn.getInternalProperty("__txn_pivot"));
    assertEquals("client1", txn.getProperty("rmi_client"));
    assertEquals("Local", txn.getProperty("rmi_endpoint"));
    assertEquals("a,1", txn.getInternalProperty("__txn_extra"));
    assertTrue(txn.closed);
  }

  @Test
  public void dispatchesOnOneRefAtOnceEachRenameTheirOwn() throws Exception
  {
    Agent agent = Agent.install();
    final WovenServerRef ref = new WovenServerRef()
    {
      @Override
      public void $fr$dispatch(Remote obj, RemoteCall call) throws IOException
      {
        // Only the outer dispatch, once its own transaction exists, starts the inner one and waits
        // for it with join. The inner dispatch sees two created transactions and does not start
        // another.
        if (agent.transactions.created.size() == 1)
        {
          Thread other = new Thread(() ->
          {
            try
            {
              dispatch(obj, call);
            }
            catch (IOException e)
            {
              throw new AssertionError(e);
            }
          });
          other.start();
          try
          {
            other.join();
          }
          catch (InterruptedException e)
          {
            throw new AssertionError(e);
          }
        }
        super.$fr$dispatch(obj, call);
      }
    };
    ref.dispatch(new OrderService(), null);

    // Two transactions, each described by its own logCall, including the outer one, whose logCall
    // ran after the inner dispatch had finished.
    assertEquals(2, agent.transactions.created.size());
    for (RecordingTransaction txn : agent.transactions.created)
    {
      assertEquals(UnicastRefMixinTest.Orders.class.getName() + ".place", txn.getDescription());
    }
  }

  @Test
  public void aFailedDispatchIsTrappedAndRethrown()
  {
    Agent agent = Agent.install();
    WovenServerRef ref = new WovenServerRef();
    ref.failure = new IOException("broken pipe");
    try
    {
      ref.dispatch(new OrderService(), null);
      fail("dispatch returned");
    }
    catch (IOException e)
    {
      assertSame(ref.failure, e);
    }
    // The IOException is rethrown unchanged and trapped on the transaction, and the transaction is
    // still closed.
    RecordingTransaction txn = agent.transactions.last();
    assertSame(ref.failure, txn.getTrappedThrowable());
    assertTrue(txn.closed);
  }
}
