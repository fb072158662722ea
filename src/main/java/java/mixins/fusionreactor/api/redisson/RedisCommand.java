/*
 * Gives Redisson's RedisCommand a $fr$getName() accessor that returns the command's name field, as
 * @FieldGetter declares.
 */
package java.mixins.fusionreactor.api.redisson;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.FieldGetter;

@ClassMatcher(value = "org/redisson/client/protocol/RedisCommand", systemKey = "fr.mixin.redisson")
public interface RedisCommand {

  @FieldGetter("name")
  String $fr$getName();
}
