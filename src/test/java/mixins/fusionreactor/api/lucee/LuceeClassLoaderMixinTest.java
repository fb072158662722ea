/*
 * Checks that the woven Lucee class loader's loadClass hands the class returned by $fr$loadClass
 * to the listener registered in Management, and reports nothing when $fr$loadClass throws.
 * WovenLoader returns its own class for any bytes and throws on null bytes, which gives the two
 * tests a success path and a failure path.
 */
package mixins.fusionreactor.api.lucee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import agent.Agent;

import java.lang.instrument.UnmodifiableClassException;
import java.mixins.fusionreactor.api.lucee.LuceeClassLoaderMixin;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

public class LuceeClassLoaderMixinTest
{
  /** A Lucee class loader after weaving: the original loadClass is kept as $fr$loadClass. */
  static class WovenLoader extends LuceeClassLoaderMixin
  {
    @Override
    public synchronized Class<?> $fr$loadClass(String name, byte[] barr) throws UnmodifiableClassException
    {
      // Null bytes are the failure switch used by aFailedLoadReportsNothingAndThrows; the class
      // name becomes the exception message that the test checks.
      if (barr == null)
      {
        throw new UnmodifiableClassException(name);
      }
      return WovenLoader.class;
    }
  }

  @After
  public void clear()
  {
    Agent.clear();
  }

  @Test
  public void aLoadedClassIsReported() throws Exception
  {
    Agent agent = Agent.install();
    assertSame(WovenLoader.class, new WovenLoader().loadClass("cf.Page", new byte[1]));
    assertEquals(Collections.<Class>singletonList(WovenLoader.class), agent.lucee.loaded);
  }

  @Test
  public void aFailedLoadReportsNothingAndThrows()
  {
    Agent agent = Agent.install();
    try
    {
      new WovenLoader().loadClass("cf.Page", null);
      fail("loadClass returned");
    }
    catch (UnmodifiableClassException e)
    {
      assertEquals("cf.Page", e.getMessage());
    }
    assertTrue(agent.lucee.loaded.isEmpty());
  }
}
