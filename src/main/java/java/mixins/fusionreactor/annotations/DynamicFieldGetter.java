package java.mixins.fusionreactor.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <code>@DynamicFieldGetter(field)</code>
 * <br>
 * Marks a method that returns the value of the named field.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DynamicFieldGetter
{
  /**
   * The name of the field.
   * @return the field name
   */
  String value();
}
