/*
 * Checks that the woven commons-logging Log sends each warn, error and fatal call to the log
 * tracker registered in Management before it runs the matching $fr$ method. WovenLog records,
 * inside each $fr$ method, how many events the agent's LogTracker already holds, so the recorded
 * strings show whether the tracker or the wrapped call came first. Each test installs its own
 * tracker or none. clear resets Management after every test.
 */
package mixins.fusionreactor.api.log.apache.commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import agent.Agent;

import java.lang.reflect.Proxy;
import java.management.fusionreactor.ILogTracker;
import java.management.fusionreactor.Management;
import java.mixins.fusionreactor.api.log.apache.commons.Log;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class LogTest
{
  /** A commons-logging Log after weaving: each original notes how many events the tracker had. */
  static class WovenLog extends Log
  {
    final List<String> originals = new ArrayList<String>();

    /**
     * Records the level, the arguments and the tracker's event count at the moment the $fr$ method
     * runs. The count is -1 when Management holds no tracker or holds one that is not the agent's
     * LogTracker, as with the throwing proxy below.
     */
    private void ran(String level, Object... parts)
    {
      ILogTracker tracker = Management.getLogTracker();
      int tracked = tracker instanceof Agent.LogTracker ? ((Agent.LogTracker)tracker).events.size() : -1;
      originals.add(level + " " + Arrays.toString(parts) + " after " + tracked);
    }

    @Override public void $fr$warn(Object msg) { ran("warn", msg); }
    @Override public void $fr$warn(Object message, Throwable t) { ran("warn", message, t); }
    @Override public void $fr$error(Object msg) { ran("error", msg); }
    @Override public void $fr$error(Object message, Throwable t) { ran("error", message, t); }
    @Override public void $fr$fatal(Object msg) { ran("fatal", msg); }
    @Override public void $fr$fatal(Object message, Throwable t) { ran("fatal", message, t); }
  }

  private final Exception ex = new Exception("boom");

  /**
   * Runs after every test so that a tracker installed by one test never reaches the next;
   * theOriginalRunsWithNoTrackerOrAFailingOne relies on starting with none.
   */
  @After
  public void clear()
  {
    Agent.clear();
  }

  @Test
  public void eachLevelReachesTheTrackerThenTheOriginal()
  {
    Agent agent = Agent.install();
    WovenLog log = new WovenLog();
    log.warn("disk low");
    log.warn("x", ex);
    log.error("disk low");
    log.error("x", ex);
    log.fatal("disk low");
    log.fatal("x", ex);

    String[] levels = {"warn", "error", "fatal"};
    // Events arrive in call order, two per level. For example, i = 3 gives levels[1], error, and
    // because the index is odd it expects the message together with the exception.
    for (int i = 0; i < 6; i++)
    {
      Agent.Event event = agent.log.events.get(i);
      assertEquals(levels[i / 2], event.kind);
      assertArrayEquals(i % 2 == 0 ? new Object[] {"disk low"} : new Object[] {"x", ex}, event.parts);
    }
    // Each count equals the call's own position, 1 to 6, so every tracker event was added before
    // the matching $fr$ method ran.
    assertEquals(Arrays.asList("warn [disk low] after 1", "warn [x, " + ex + "] after 2", "error [disk low] after 3",
      "error [x, " + ex + "] after 4", "fatal [disk low] after 5", "fatal [x, " + ex + "] after 6"), log.originals);
  }

  @Test
  public void theOriginalRunsWithNoTrackerOrAFailingOne()
  {
    // No Agent is installed, so the first warn runs with no tracker at all.
    WovenLog log = new WovenLog();
    log.warn("disk low");
    // Every method of this proxy throws. The test expects error and fatal still to reach their
    // $fr$ methods and no exception to reach the caller.
    Management.setLogTracker(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ILogTracker.class}, (p, m, a) -> {
      throw new IllegalStateException("tracker down");
    }));
    log.error("x", ex);
    log.fatal("disk low");
    assertEquals(Arrays.asList("warn [disk low] after -1", "error [x, " + ex + "] after -1", "fatal [disk low] after -1"), log.originals);
  }
}
