import agent.Agent;

import java.lang.reflect.Method;
import java.mixins.fusionreactor.api.log.apache.commons.Log;
import java.mixins.fusionreactor.api.rmi.UnicastRefMixin;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Runs two templates as the agent would run them once woven: a commons-logging warning and an RMI
 * call, with the stand-in components from stubs/ registered in Management.
 */
public class AgentExample
{
  public interface Orders extends Remote
  {
    String place(String item, int quantity) throws RemoteException;
  }

  /** A logger as it is after weaving: the original warn is kept as $fr$warn. */
  static class WovenLog extends Log
  {
    @Override
    public void $fr$warn(Object msg)
    {
      System.out.println("logger wrote: " + msg);
    }
  }

  /** A UnicastRef as it is after weaving: the original invoke marshals its arguments. */
  static class WovenUnicastRef extends UnicastRefMixin
  {
    @Override
    public Object $fr$invoke(Remote obj, Method method, Object[] params, long opnum) throws Exception
    {
      Class<?>[] types = method.getParameterTypes();
      for (int i = 0; i < params.length; i++)
      {
        marshalValue(types[i], params[i], null);
      }
      return "order placed";
    }
  }

  public static void main(String[] args) throws Exception
  {
    Agent agent = Agent.install();

    new WovenLog().warn("disk low");
    System.out.println("log event: " + agent.log.events.get(0));

    Method place = Orders.class.getMethod("place", String.class, int.class);
    Object result = new WovenUnicastRef().invoke(null, place, new Object[] {"book", 2}, 0L);
    System.out.println("rmi result: " + result);
    System.out.println("transaction: " + agent.transactions.last());

    Agent.clear();
  }
}
