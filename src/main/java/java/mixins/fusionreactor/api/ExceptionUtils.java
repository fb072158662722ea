/*
 * Throws any Throwable from a method with no throws clause: throwException first tries
 * sun.misc.Unsafe's throwException, reached by reflection through the theUnsafe field, and
 * otherwise rethrows a RuntimeException as it is or wraps any other throwable in one.
 */
package java.mixins.fusionreactor.api;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ExceptionUtils
{

  private static boolean unsafeClassExists()
  {
    try
    {
      Class.forName("sun.misc.Unsafe");
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * Yields null if the class or field is missing or access is refused, and throwException checks
   * for that null.
   */
  private static Object getTheUnsafe()
  {
    try
    {
      Class c = Class.forName("sun.misc.Unsafe");
      Field field = c.getDeclaredField("theUnsafe");
      field.setAccessible(true);
      return field.get(null);
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public static final void throwException(Throwable t)
  {
    // throw unchecked through Unsafe when available, otherwise rethrow or wrap below
    if (unsafeClassExists())
    {
      Object theUnsafe = getTheUnsafe();
      if (theUnsafe != null)
      {
        try
        {
          Method method = theUnsafe.getClass().getDeclaredMethod("throwException", Throwable.class);
          method.invoke(theUnsafe, t);
          return;
        }
        catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e)
        {
        }
      }
    }
    // Reached when Unsafe is absent or null, or when reflection threw any of the listed
    // exceptions, InvocationTargetException included.
    if (t instanceof RuntimeException)
    {
      throw (RuntimeException)t;
    }
    throw new RuntimeException(t);
  }

}
