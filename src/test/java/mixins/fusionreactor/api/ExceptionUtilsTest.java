/*
 * Checks that ExceptionUtils.throwException rethrows a RuntimeException unchanged and wraps a
 * checked exception or an Error in a RuntimeException whose cause is that throwable.
 */
package mixins.fusionreactor.api;

import static org.junit.Assert.assertSame;

import java.io.IOException;
import java.mixins.fusionreactor.api.ExceptionUtils;

import org.junit.Test;

public class ExceptionUtilsTest
{
  private static RuntimeException thrownBy(Throwable t)
  {
    try
    {
      ExceptionUtils.throwException(t);
    }
    catch (RuntimeException e)
    {
      return e;
    }
    // Reached only if throwException returns normally, which counts as a failure.
    throw new AssertionError("throwException returned");
  }

  @Test
  public void runtimeExceptionsPassAndOthersAreWrapped()
  {
    IllegalStateException runtime = new IllegalStateException();
    assertSame(runtime, thrownBy(runtime));
    IOException checked = new IOException();
    assertSame(checked, thrownBy(checked).getCause());
    OutOfMemoryError error = new OutOfMemoryError();
    assertSame(error, thrownBy(error).getCause());
  }
}
