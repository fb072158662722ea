/*
 * Declares getters for a connection's host and port fields, letting callers see which server the
 * connection targets.
 */
package java.mixins.fusionreactor.api.jedis;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.FieldGetter;

@ClassMatcher(value = "redis/clients/jedis/Connection", systemKey = "fr.mixin.jedis")
public interface JedisConnection {

	@FieldGetter(value = "host")
	public String $fr$getHost();

	@FieldGetter(value = "port")
	public int $fr$getPort();
}
