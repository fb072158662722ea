package java.mixins.fusionreactor.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <code>@FieldGetter(field)</code>
 * <br>
 * Marks a method that is generated in the matched class to return the named field.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldGetter
{
  /**
   * The name of the field.
   * @return the field name
   */
  String value();
}
