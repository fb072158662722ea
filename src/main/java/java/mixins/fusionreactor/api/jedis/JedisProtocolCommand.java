/*
 * Exposes a command's name through a single name() method, so callers can label it.
 */
package java.mixins.fusionreactor.api.jedis;

import java.mixins.fusionreactor.annotations.ClassMatcher;

@ClassMatcher(value = "redis/clients/jedis/Protocol$Command", systemKey = "fr.mixin.jedis")
public interface JedisProtocolCommand {
	
	String name();
}
