package java.mixins.fusionreactor.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <code>@Mapping(oldName, newName)</code>
 * <br>
 * Renames a placeholder type of a mixin to the target's type when it is woven.
 */
@Target({})
@Retention(RetentionPolicy.RUNTIME)
public @interface Mapping
{
  /**
   * Internal name of the placeholder type.
   * @return the old name
   */
  String oldName();

  /**
   * Internal name of the target's type.
   * @return the new name
   */
  String newName();
}
