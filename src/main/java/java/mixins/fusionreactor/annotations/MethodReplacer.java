package java.mixins.fusionreactor.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <code>@MethodReplacer(mappings)</code>
 * <br>
 * Marks a method that replaces the matched class's method of the same signature; the original is
 * kept under the $fr$ name.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MethodReplacer
{
  /**
   * The type renames applied to the method.
   * @return the mappings
   */
  Mapping[] mappings() default {};
}
