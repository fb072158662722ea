/*
 * Gives Redisson's NodeSource an address string for the node it points at, through INodeSource.
 * $fr$getAddress walks from the entry field, mapped to MasterSlaveEntry, to its RedisClient, and
 * reads that client's socket address.
 */
package java.mixins.fusionreactor.api.redisson;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MixinMethod;
import java.mixins.fusionreactor.api.MixinUtils;
import java.net.InetSocketAddress;

@ClassMatcher(
  value = "org/redisson/connection/NodeSource",
  interfaceType = NodeSource.INodeSource.class,
  systemKey = "fr.mixin.redisson"
)
public class NodeSource {
  /**
   * Read by $fr$getAddress; that method's mappings rename its Proxy$1 type to
   * org/redisson/connection/MasterSlaveEntry.
   */
  protected Proxy$1 entry;

  private class Proxy$1 {
    public Proxy$2 getClient() {
      return null;
    }
  }

  private class Proxy$2 {
    public InetSocketAddress getAddr() {
      return null;
    }

  }

  @MixinMethod(
    mappings = {
      @Mapping(
        oldName = "java/mixins/fusionreactor/api/redisson/NodeSource$Proxy$1",
        newName = "org/redisson/connection/MasterSlaveEntry"
      ),
      @Mapping(
        oldName = "java/mixins/fusionreactor/api/redisson/NodeSource$Proxy$2",
        newName = "org/redisson/client/RedisClient"
      )
    }
  )
  public String $fr$getAddress() {
    final InetSocketAddress addr = entry.getClient().getAddr();
    if (MixinUtils.isJava7()) {
      return addr.getHostString();
    }
    return addr.toString();
  }

  public interface INodeSource {

    String $fr$getAddress();
  }
}
