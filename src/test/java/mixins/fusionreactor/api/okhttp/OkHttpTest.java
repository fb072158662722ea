/*
 * Checks the accessors that the woven OkHttp Request, Response and Call offer to the agent. It
 * uses subclasses that override the OkHttp getters with fixed values. Each $fr$ method is expected
 * to read through those getters: the URI from url(), header names and values from headers(), the
 * content type from body(), and the response content through a peeked source so that the body
 * stays unread. No agent is installed; only return values and the source position are checked.
 */
package mixins.fusionreactor.api.okhttp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.mixins.fusionreactor.api.okhttp.OkHttpCall;
import java.mixins.fusionreactor.api.okhttp.OkHttpRequest;
import java.mixins.fusionreactor.api.okhttp.OkHttpResponse;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class OkHttpTest
{
  /** A buffered source over bytes; peek() reads a copy and leaves this one where it is. */
  static class Source implements OkHttpResponse.Proxy$BufferedSource
  {
    final byte[] bytes;
    /**
     * Index of the next unread byte. readUtf8 moves it to the end, so a second read on the same
     * Source gives an empty string.
     */
    int position;

    Source(byte[] bytes, int position)
    {
      this.bytes = bytes;
      this.position = position;
    }

    public OkHttpResponse.Proxy$BufferedSource peek()
    {
      // The copy shares the byte array but keeps its own position.
      return new Source(bytes, position);
    }

    public String readUtf8()
    {
      // Decodes from position to the end as UTF-8; with 8 bytes and position 0 that is the whole
      // JSON text.
      String rest = new String(bytes, position, bytes.length - position, StandardCharsets.UTF_8);
      position = bytes.length;
      return rest;
    }
  }

  /** An okhttp3.Request after weaving. */
  static class WovenRequest extends OkHttpRequest
  {
    /**
     * A single instance kept so the tests can check by identity that the content type comes from
     * body() unchanged.
     */
    final Proxy$MediaType json = new Proxy$MediaType();

    @Override
    public Proxy$HttpUrl url()
    {
      return new Proxy$HttpUrl()
      {
        @Override
        public URI uri()
        {
          return URI.create("http://shop/orders?id=5");
        }
      };
    }

    @Override
    public Proxy$Headers headers()
    {
      return new Proxy$Headers()
      {
        @Override
        public Set<String> names()
        {
          return Collections.singleton("Accept");
        }

        @Override
        public List<String> values(String name)
        {
          return name.equals("Accept") ? Arrays.asList("v1", "v2") : Collections.<String>emptyList();
        }
      };
    }

    @Override
    public Proxy$RequestBody body()
    {
      return new Proxy$RequestBody()
      {
        @Override
        public Proxy$MediaType contentType()
        {
          return json;
        }
      };
    }
  }

  /** An okhttp3.Response after weaving. */
  static class WovenResponse extends OkHttpResponse
  {
    /**
     * Starts at position 0; aResponseBodyIsReadThroughPeekAndLeftUnread checks that it is still 0
     * after $fr$getContent.
     */
    final Source source = new Source("{\"id\":5}".getBytes(StandardCharsets.UTF_8), 0);
    final Proxy$MediaType json = new Proxy$MediaType();

    @Override
    public Proxy$ResponseBody body()
    {
      return new Proxy$ResponseBody()
      {
        @Override
        public Proxy$BufferedSource source()
        {
          return source;
        }

        @Override
        public Proxy$MediaType contentType()
        {
          return json;
        }
      };
    }

    @Override
    public Proxy$Headers headers()
    {
      return new Proxy$Headers()
      {
        @Override
        public Set<String> names()
        {
          return Collections.singleton("Server");
        }

        @Override
        public List<String> values(String name)
        {
          return Collections.singletonList("shop");
        }
      };
    }
  }

  @Test
  public void aRequestShowsItsUriHeadersAndBodyType()
  {
    WovenRequest request = new WovenRequest();
    assertEquals(URI.create("http://shop/orders?id=5"), request.$fr$getUri());
    assertEquals(Collections.singleton("Accept"), request.$fr$headerNames());
    assertEquals(Arrays.asList("v1", "v2"), request.$fr$headerValues("Accept"));
    assertSame(request.json, request.$fr$getContentType());
  }

  @Test
  public void aRequestWithoutABodyHasNoContentType()
  {
    // A request whose body() gives null; $fr$getContentType is expected to return null rather than
    // fail.
    WovenRequest request = new WovenRequest()
    {
      @Override
      public Proxy$RequestBody body()
      {
        return null;
      }
    };
    assertNull(request.$fr$getContentType());
  }

  @Test
  public void aResponseBodyIsReadThroughPeekAndLeftUnread()
  {
    WovenResponse response = new WovenResponse();
    // The content is all 8 bytes while position stays 0. That holds only if the read went through
    // peek(), because reading this Source itself would have moved its position to 8.
    assertArrayEquals("{\"id\":5}".getBytes(StandardCharsets.UTF_8), response.$fr$getContent());
    assertEquals(0, response.source.position);
    assertSame(response.json, response.$fr$getContentType());
    assertEquals(Collections.singleton("Server"), response.$fr$headerNames());
    assertEquals(Collections.singletonList("shop"), response.$fr$headerValues("Server"));
  }

  /** An okhttp3.Call after weaving. */
  static class WovenCall extends OkHttpCall
  {
    /**
     * aCallGivesItsRequestsBody checks this body by identity: $fr$requestBody must return the body
     * of request() as it is.
     */
    final Proxy$RequestBody body = new Proxy$RequestBody();

    @Override
    public Proxy$Request request()
    {
      return new Proxy$Request()
      {
        @Override
        public Proxy$RequestBody body()
        {
          return body;
        }
      };
    }
  }

  @Test
  public void aCallGivesItsRequestsBody()
  {
    WovenCall call = new WovenCall();
    assertSame(call.body, call.$fr$requestBody());
  }
}
