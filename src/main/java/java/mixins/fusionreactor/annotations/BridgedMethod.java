package java.mixins.fusionreactor.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <code>@BridgedMethod(method)</code>
 * <br>
 * Marks a method that is generated in the matched class to call the named method.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BridgedMethod
{
  /**
   * The name of the matched class's method.
   * @return the method name
   */
  String value();
}
