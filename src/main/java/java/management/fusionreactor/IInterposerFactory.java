package java.management.fusionreactor;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * IInterposerFactory wraps request and response streams so that
 * FusionReactor can interpose its own {@link InputStream} or
 * {@link OutputStream} and account for the data passing through,
 * given the content type of the stream.
 */
public interface IInterposerFactory
{
  /**
   * The header can be null, since the Grizzly callers pass getContentType() without checking it.
   */
  InputStream wrapInputStream(InputStream os, String contentTypeHeader);

  OutputStream wrapOutputStream(OutputStream os, String contentTypeHeader);
}
