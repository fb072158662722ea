// Stand-in for the monitoring agent (the host), which is not part of this project; see README.md.
package agent;

import java.management.fusionreactor.IJsonDataTracker;
import java.management.fusionreactor.ILogTracker;
import java.management.fusionreactor.ILuceeClassLoader;
import java.management.fusionreactor.Management;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the agent's start-up: it registers recording components in Management, as the agent
 * registers its own, and clears them again.
 */
public class Agent
{
  public final RecordingTransactionFactory transactions = new RecordingTransactionFactory();
  public final LogTracker log = new LogTracker();
  public final JsonTracker json = new JsonTracker();
  public final LuceeClassLoader lucee = new LuceeClassLoader();

  public static Agent install()
  {
    Agent agent = new Agent();
    Management.setTransactionFactory(agent.transactions);
    Management.setLogTracker(agent.log);
    Management.setJsonDataTracker(agent.json);
    Management.setLuceeClassLoader(agent.lucee);
    return agent;
  }

  public static void clear()
  {
    Management.setTransactionFactory(null);
    Management.setLogTracker(null);
    Management.setJsonDataTracker(null);
    Management.setLuceeClassLoader(null);
  }

  /**
   * One event given to a tracker: a log level or a JSON direction, and what came with it.
   */
  public static class Event
  {
    public final String kind;
    public final Object[] parts;

    Event(String kind, Object... parts)
    {
      this.kind = kind;
      this.parts = parts;
    }

    @Override
    public String toString()
    {
      return kind + " " + Arrays.toString(parts);
    }
  }

  /**
   * Stand-in for the agent's log tracker.
   */
  public static class LogTracker implements ILogTracker
  {
    public final List<Event> events = new CopyOnWriteArrayList<Event>();

    public void fatal(Object... messageStr)
    {
      events.add(new Event("fatal", messageStr));
    }

    public void error(Object... messageStr)
    {
      events.add(new Event("error", messageStr));
    }

    public void warn(Object... messageStr)
    {
      events.add(new Event("warn", messageStr));
    }
  }

  /**
   * Stand-in for the agent's JSON data tracker.
   */
  public static class JsonTracker implements IJsonDataTracker
  {
    public final List<Event> events = new CopyOnWriteArrayList<Event>();

    public void trackJsonInput(byte[] jsonData, String type, Object blazeDSMessage)
    {
      events.add(new Event("input", jsonData, type, blazeDSMessage));
    }

    public void trackJsonOutput(byte[] jsonData, String type, Object blazeDSMessage)
    {
      events.add(new Event("output", jsonData, type, blazeDSMessage));
    }
  }

  /**
   * Stand-in for the agent's Lucee class-load listener.
   */
  public static class LuceeClassLoader implements ILuceeClassLoader
  {
    public final List<Class> loaded = new CopyOnWriteArrayList<Class>();

    public void classLoaded(Class c)
    {
      loaded.add(c);
    }
  }
}
