/*
 * Declares ITCPEndpoint, the getHost and getPort view of an RMI TCPEndpoint that LiveRefMixin
 * hands out. The matcher is marked active = false.
 */
package java.mixins.fusionreactor.api.rmi;

import java.mixins.fusionreactor.annotations.ClassMatcher;

@ClassMatcher(value = "sun/rmi/transport/tcp/TCPEndpoint",
  interfaceType = TCPEndpointMixin.ITCPEndpoint.class,
  active = false,
  systemKey = "fr.mixin.rmi")
public class TCPEndpointMixin {

    public interface ITCPEndpoint {
      public String getHost();
      public int getPort();
    }
}
