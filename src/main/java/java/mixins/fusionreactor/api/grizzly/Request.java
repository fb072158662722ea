/*
 * Supplies a getInputStream for the Grizzly HTTP server Request. It takes the NIO input stream
 * and, when Management holds an interposer factory, returns the factory's wrapper built with the
 * request content type; otherwise it returns the stream unchanged. The @MethodReplacer mapping
 * pairs the Proxy$1 name with Grizzly's NIOInputStream.
 */
package java.mixins.fusionreactor.api.grizzly;

import java.io.InputStream;
import java.management.fusionreactor.IInterposerFactory;
import java.management.fusionreactor.Management;
import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MethodReplacer;

@ClassMatcher(value = "org/glassfish/grizzly/http/server/Request",
              systemKey = "grizzly.interposers.enabled",
              interfaceType = Request.IRequest.class)
public class Request
{
  // Stand-in for NIOInputStream; the class name is referenced by the mapping below
  private abstract class Proxy$1 extends InputStream
  {
  }

  @MethodReplacer(
          mappings = @Mapping(oldName = "java/mixins/fusionreactor/api/grizzly/Request$Proxy$1",
                              newName = "org/glassfish/grizzly/http/io/NIOInputStream")
  )
  public InputStream getInputStream()
  {
    Proxy$1 nioInputStream = getNIOInputStream();
    IInterposerFactory interposerFactory = Management.getInterposerFactory();
    // Since Proxy$1 is already an InputStream, instanceof here only rejects null, so a missing
    // stream is returned without calling the factory.
    if (interposerFactory != null && nioInputStream instanceof InputStream)
    {
      return interposerFactory.wrapInputStream(nioInputStream, getContentType());
    }
    else
    {
      return nioInputStream;
    }
  }

  /**
   * Returns null in this class, which getInputStream passes back unwrapped.
   */
  public Proxy$1 getNIOInputStream()
  {
    return null;
  }

  public String getContentType()
  {
    return null;
  }

  public interface IRequest
  {
  }
}
