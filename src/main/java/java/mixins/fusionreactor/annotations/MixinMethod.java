package java.mixins.fusionreactor.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <code>@MixinMethod(mappings)</code>
 * <br>
 * Marks a method that is added to the matched class.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MixinMethod
{
  /**
   * The type renames applied to the method.
   * @return the mappings
   */
  Mapping[] mappings() default {};
}
