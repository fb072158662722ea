package java.mixins.fusionreactor.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <code>@ClassMatcher(value, implementz, packageRestraint, interfaceType, systemKey, active)</code>
 * <br>
 * Marks a mixin and names the classes it is woven into.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ClassMatcher
{
  /**
   * Internal names of the matched classes.
   * @return the class names
   */
  String[] value() default {};

  /**
   * Internal names of interfaces; a class implementing one of them is matched.
   * @return the interface names
   */
  String[] implementz() default {};

  /**
   * Package prefixes that an implementz match must lie in.
   * @return the package prefixes
   */
  String[] packageRestraint() default {};

  /**
   * The interface added to each matched class; void.class for none.
   * @return the interface
   */
  Class<?> interfaceType() default void.class;

  /**
   * The system property that switches the mixin on or off.
   * @return the property name
   */
  String systemKey();

  /**
   * Whether the mixin is applied when its system property is not set.
   * @return true if active by default
   */
  boolean active() default true;
}
