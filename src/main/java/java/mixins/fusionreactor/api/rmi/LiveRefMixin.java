/*
 * Exposes an RMI LiveRef's endpoint and locality through ILiveRef. The RMI transaction code uses
 * this to tell local calls from remote ones and to read the host and port. The matcher is marked
 * active = false.
 */
package java.mixins.fusionreactor.api.rmi;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MixinMethod;

@ClassMatcher(value = "sun/rmi/transport/LiveRef",
  interfaceType = LiveRefMixin.ILiveRef.class,
  active = false,
  systemKey = "fr.mixin.rmi")
public class LiveRefMixin {
  public interface ILiveRef{
    public TCPEndpointMixin.ITCPEndpoint $fr$getEndPoint();
    public boolean $fr$isLocal();
  }

  public class Proxy$Endpoint{}
  public Proxy$Endpoint ep;
  private boolean isLocal;

  @MixinMethod(
    mappings = @Mapping(oldName = "java/mixins/fusionreactor/api/rmi/LiveRefMixin$Proxy$Endpoint",
                        newName = "sun/rmi/transport/Endpoint")
  )
  public TCPEndpointMixin.ITCPEndpoint $fr$getEndPoint(){
    // Hands back the endpoint only if it carries the ITCPEndpoint view; a null ep, or an endpoint
    // without that view, gives null.
    if (ep instanceof TCPEndpointMixin.ITCPEndpoint){
      return (TCPEndpointMixin.ITCPEndpoint)ep;
    }
    return null;
  }

  @MixinMethod
  public boolean $fr$isLocal(){
    return isLocal;
  }
}
