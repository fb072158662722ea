/*
 * Checks the woven RMI UnicastRef's invoke. It is expected to open an RMI transaction named after
 * the remote interface method, call $fr$invoke, record what was marshalled during that call and
 * close the transaction, even when the call throws. WovenRef passes each argument to marshalValue,
 * and the test expects those values, joined by commas, as the transaction's extra data.
 * $fr$getLiveRef decides between local and remote: a null live ref gives Local, and one with an
 * endpoint gives host:port.
 */
package mixins.fusionreactor.api.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import agent.Agent;
import agent.RecordingTransaction;

import java.lang.reflect.Method;
import java.mixins.fusionreactor.api.rmi.LiveRefMixin;
import java.mixins.fusionreactor.api.rmi.RmiUtils;
import java.mixins.fusionreactor.api.rmi.TCPEndpointMixin;
import java.mixins.fusionreactor.api.rmi.UnicastRefMixin;
import java.rmi.Remote;
import java.rmi.RemoteException;

import org.junit.After;
import org.junit.Test;

public class UnicastRefMixinTest
{
  public interface Orders extends Remote
  {
    String place(String item, int quantity) throws RemoteException;
  }

  /** A UnicastRef after weaving: the original invoke marshals its arguments, then answers or fails. */
  static class WovenRef extends UnicastRefMixin
  {
    /**
     * Null in the local test; the remote test sets one whose $fr$isLocal is false.
     */
    LiveRefMixin.ILiveRef liveRef;
    Exception failure;
    int calls;

    @Override
    public Object $fr$invoke(Remote obj, Method method, Object[] params, long opnum) throws Exception
    {
      calls++;
      // Pairs each argument with the declared type at the same index, String and int for PLACE, so
      // params must not be longer than the method's parameter list.
      for (int i = 0; i < params.length; i++)
      {
        marshalValue(method.getParameterTypes()[i], params[i], null);
      }
      if (failure != null)
      {
        throw failure;
      }
      return "placed";
    }

    @Override
    public LiveRefMixin.ILiveRef $fr$getLiveRef()
    {
      return liveRef;
    }
  }

  /**
   * Resolved once; a missing method makes class initialisation fail instead of each test failing
   * on its own.
   */
  static final Method PLACE;
  static
  {
    try
    {
      PLACE = Orders.class.getMethod("place", String.class, int.class);
    }
    catch (NoSuchMethodException e)
    {
      throw new ExceptionInInitializerError(e);
    }
  }

  @After
  public void clear()
  {
    Agent.clear();
  }

  @Test
  public void aLocalCallIsTrackedWithItsMarshalledArguments() throws Exception
  {
    Agent agent = Agent.install();
    assertEquals("placed", new WovenRef().invoke(null, PLACE, new Object[] {"a", 1}, 7L));

    RecordingTransaction txn = agent.transactions.last();
    String name = Orders.class.getName() + ".place";
    assertEquals("RMI", txn.getFlavour());
    assertEquals("local", txn.getSubFlavour());
    assertEquals(name, txn.getDescription());
    assertEquals(name, txn.getInternalProperty("__txn_pivot"));
    assertEquals("framework", txn.getInternalProperty("__txn_ds_type"));
    assertEquals("Local", txn.getProperty("rmi_endpoint"));
    assertEquals("Local", txn.getInternalProperty("__txn_data_source"));
    assertEquals("a,1", txn.getInternalProperty("__txn_extra"));
    assertTrue(txn.closed);

    // Marshalling after invoke has returned must not change the closed transaction: rmi_output
    // still reads a,1.
    RmiUtils.addMarshall("late");
    assertEquals("a,1", txn.getProperty("rmi_output").toString());
  }

  @Test
  public void aRemoteCallNamesItsEndpoint() throws Exception
  {
    Agent agent = Agent.install();
    WovenRef ref = new WovenRef();
    ref.liveRef = new LiveRefMixin.ILiveRef()
    {
      public TCPEndpointMixin.ITCPEndpoint $fr$getEndPoint()
      {
        return new TCPEndpointMixin.ITCPEndpoint()
        {
          public String getHost()
          {
            return "db1";
          }

          public int getPort()
          {
            return 1099;
          }
        };
      }

      public boolean $fr$isLocal()
      {
        return false;
      }
    };
    ref.invoke(null, PLACE, new Object[] {"a", 1}, 7L);

    RecordingTransaction txn = agent.transactions.last();
    assertEquals("remote", txn.getSubFlavour());
    assertEquals("db1:1099", txn.getProperty("rmi_endpoint"));
    // The data source is the host alone, while rmi_endpoint joins host and port, giving db1 and
    // db1:1099.
    assertEquals("db1", txn.getInternalProperty("__txn_data_source"));
  }

  @Test
  public void aFailedCallIsTrappedAndRethrownAndAMissingFactoryStillCalls() throws Exception
  {
    Agent agent = Agent.install();
    WovenRef ref = new WovenRef();
    ref.failure = new RemoteException("refused");
    try
    {
      ref.invoke(null, PLACE, new Object[] {"a", 1}, 7L);
      fail("invoke returned");
    }
    catch (RemoteException e)
    {
      assertSame(ref.failure, e);
    }
    RecordingTransaction txn = agent.transactions.last();
    assertSame(ref.failure, txn.getTrappedThrowable());
    // No extra data is expected on failure, even though both arguments were marshalled before the
    // throw.
    assertNull(txn.getInternalProperty("__txn_extra"));
    assertTrue(txn.closed);

    // With no factory registered, invoke still calls $fr$invoke and returns its value. calls
    // reaches 2, while created stays at 1 from the failed call.
    Agent.clear();
    ref.failure = null;
    assertEquals("placed", ref.invoke(null, PLACE, new Object[] {"a", 1}, 7L));
    assertEquals(2, ref.calls);
    assertEquals(1, agent.transactions.created.size());
  }
}
