/*
 * Supplies a getOutputStream for the Grizzly HTTP server Response. It takes the NIO output stream
 * and, when Management holds an interposer factory, returns the factory's wrapper built with the
 * response content type; otherwise it returns the stream unchanged. The @MethodReplacer mapping
 * pairs the Proxy$1 name with Grizzly's NIOOutputStream.
 */
package java.mixins.fusionreactor.api.grizzly;

import java.io.OutputStream;
import java.management.fusionreactor.IInterposerFactory;
import java.management.fusionreactor.Management;
import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MethodReplacer;

@ClassMatcher(value = "org/glassfish/grizzly/http/server/Response",
              systemKey = "grizzly.interposers.enabled",
              interfaceType = Response.IResponse.class)
public class Response
{
  // Stand-in for NIOOutputStream; the class name is referenced by the mapping below
  private abstract class Proxy$1 extends OutputStream
  {
  }

  @MethodReplacer(
          mappings = @Mapping(oldName = "java/mixins/fusionreactor/api/grizzly/Response$Proxy$1",
                              newName = "org/glassfish/grizzly/http/io/NIOOutputStream")
  )
  public OutputStream getOutputStream()
  {
    Proxy$1 nioOutputStream = getNIOOutputStream();
    IInterposerFactory interposerFactory = Management.getInterposerFactory();
    // Since Proxy$1 is already an OutputStream, instanceof here only rejects null, so a missing
    // stream is returned without calling the factory.
    if (interposerFactory != null && nioOutputStream instanceof OutputStream)
    {
      return interposerFactory.wrapOutputStream(nioOutputStream, getContentType());
    }
    else
    {
      return nioOutputStream;
    }
  }

  /**
   * Returns null in this class, which getOutputStream passes back unwrapped.
   */
  public Proxy$1 getNIOOutputStream()
  {
    return null;
  }

  public String getContentType()
  {
    return null;
  }

  public interface IResponse
  {
  }
}
