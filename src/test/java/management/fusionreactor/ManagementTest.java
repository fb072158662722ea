/*
 * Uses reflection to check each of Management's static setters that take an Object. Each setter
 * must store a component of its interface type and reject a value of another type with a
 * ClassCastException, keeping the component it already holds. Passing null must clear the slot.
 */
package management.fusionreactor;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.management.fusionreactor.IInterposerFactory;
import java.management.fusionreactor.IJsonDataTracker;
import java.management.fusionreactor.ILogTracker;
import java.management.fusionreactor.ISystemUtils;
import java.management.fusionreactor.ITransactionFactory;
import java.management.fusionreactor.Management;

import org.junit.Test;

public class ManagementTest
{
  @Test
  public void objectSettersCastTheirValueAndNullClears() throws Exception
  {
    // Each row names a setter, its getter and the interface the setter casts to;
    // setiInterposerFactory pairs with getInterposerFactory.
    Object[][] setters = {
      {"setTransactionFactory", "getTransactionFactory", ITransactionFactory.class},
      {"setSystemUtils", "getSystemUtils", ISystemUtils.class},
      {"setiInterposerFactory", "getInterposerFactory", IInterposerFactory.class},
      {"setLogTracker", "getLogTracker", ILogTracker.class},
      {"setJsonDataTracker", "getJsonDataTracker", IJsonDataTracker.class}};
    for (Object[] s : setters)
    {
      Method set = Management.class.getMethod((String)s[0], Object.class);
      Method get = Management.class.getMethod((String)s[1]);
      Class<?> type = (Class<?>)s[2];
      // A dynamic proxy gives an instance of the interface with no implementing class; its handler
      // answers every call with null.
      Object component = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type}, (p, m, a) -> null);
      set.invoke(null, component);
      assertSame(component, get.invoke(null));
      try
      {
        // Reflection wraps the setter's ClassCastException in InvocationTargetException, so the
        // cause is what gets checked; afterwards the getter must still return the earlier
        // component.
        set.invoke(null, "not a " + type.getSimpleName());
        fail(s[0] + " took a String");
      }
      catch (InvocationTargetException e)
      {
        assertTrue(e.getCause() instanceof ClassCastException);
      }
      assertSame(component, get.invoke(null));
      // The cast to Object passes null as the single argument instead of as a null varargs array.
      set.invoke(null, (Object)null);
      assertNull(get.invoke(null));
    }
  }
}
