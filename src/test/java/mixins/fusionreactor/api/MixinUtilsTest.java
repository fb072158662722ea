/*
 * Checks what LogUtils.trackLogWarn does when the log tracker throws. It must swallow the failure
 * and write a line to System.err that names itself, the exception and the stack trace.
 */
package mixins.fusionreactor.api;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.management.fusionreactor.ILogTracker;
import java.management.fusionreactor.Management;
import java.mixins.fusionreactor.api.log.LogUtils;

import org.junit.Test;

public class MixinUtilsTest
{
  @Test
  public void aSwallowedFailureIsPrintedWithItsStackTraceUnderDebug()
  {
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    PrintStream old = System.err;
    // The proxy's handler throws on every call, so whatever tracker method trackLogWarn uses will
    // fail.
    Management.setLogTracker(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ILogTracker.class}, (p, m, a) -> {
      throw new IllegalStateException("tracker down");
    }));
    try
    {
      System.setErr(new PrintStream(err, true));
      LogUtils.trackLogWarn("disk low");
    }
    finally
    {
      // Restoring System.err and clearing the tracker in finally stops later tests from inheriting
      // either, even if trackLogWarn throws.
      System.setErr(old);
      Management.setLogTracker(null);
    }
    String printed = err.toString();
    assertTrue(printed, printed.contains("ERROR: LogUtils.trackLogWarn"));
    assertTrue(printed, printed.contains("IllegalStateException: tracker down"));
    assertTrue(printed, printed.contains("\tat "));
  }
}
