/*
 * Tests the HttpClient mixins on subclasses that play the woven classes, covering content type and
 * status, the entity's stream override and the future's transaction link. The subclasses override
 * the $fr$ methods to count calls or to throw. This lets each test see whether the mixin called
 * through and what it did around that call.
 */
package mixins.fusionreactor.api.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import agent.RecordingTransaction;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.management.fusionreactor.ITransaction;
import java.mixins.fusionreactor.api.httpclient.BasicFuture;
import java.mixins.fusionreactor.api.httpclient.HttpEntity;
import java.mixins.fusionreactor.api.httpclient.HttpRequest;
import java.mixins.fusionreactor.api.httpclient.HttpResponse;

import org.junit.Test;

public class HttpClientTest
{
  /**
   * One class implements both header interfaces, so the same header objects serve the request and
   * the response.
   */
  static class Header implements HttpRequest.Proxy$1, HttpResponse.Proxy$1
  {
    final String name;
    final String value;

    Header(String name, String value)
    {
      this.name = name;
      this.value = value;
    }

    public String getName()
    {
      return name;
    }

    public String getValue()
    {
      return value;
    }
  }

  /**
   * The null entry and the lower-case name are both passed over, so the first header named exactly
   * Content-Type, text/html, wins over text/xml.
   */
  static final Header[] HEADERS = {null, new Header("content-type", "text/plain"), new Header("Content-Type", "text/html"),
    new Header("Content-Type", "text/xml")};

  /** An HttpEntityEnclosingRequest after weaving. */
  static class WovenRequest extends HttpRequest
  {
    Header entityType;
    Header[] headers = HEADERS;

    @Override
    public Proxy$1[] getAllHeaders()
    {
      return headers;
    }

    @Override
    public Proxy$2 getEntity()
    {
      return entityType == null ? null : () -> entityType;
    }
  }

  /** An HttpResponse after weaving. */
  static class WovenResponse extends HttpResponse
  {
    Header entityType;
    Header[] headers = HEADERS;

    @Override
    public Proxy$1[] getAllHeaders()
    {
      return headers;
    }

    @Override
    public Proxy$2 getEntity()
    {
      return entityType == null ? null : () -> entityType;
    }

    @Override
    public Proxy$3 getStatusLine()
    {
      return () -> 404;
    }
  }

  /** A BasicFuture after weaving: the originals count their calls. */
  static class WovenFuture extends BasicFuture<String>
  {
    /**
     * The counters record how often the $fr$ callbacks run; when failure is set, $fr$completed
     * throws it.
     */
    int completed;
    int failed;
    RuntimeException failure;

    @Override
    public boolean $fr$completed(Object result)
    {
      completed++;
      if (failure != null)
      {
        throw failure;
      }
      return true;
    }

    @Override
    public boolean $fr$failed(Exception exception)
    {
      failed++;
      return true;
    }
  }

  @Test
  public void contentTypeComesFromTheEntityElseTheFirstExactHeader()
  {
    WovenRequest request = new WovenRequest();
    // With no entity, the first exact Content-Type header gives text/html; once the entity has a
    // content type, that value is used instead.
    assertEquals("text/html", request.$fr$getContentTypeString());
    request.entityType = new Header("Content-Type", "application/json");
    assertEquals("application/json", request.$fr$getContentTypeString());
    // An entity header with a null value, together with only a lower-case header, leaves nothing
    // usable, so the result is null.
    request.entityType = new Header("Content-Type", null);
    request.headers = new Header[] {new Header("content-type", "text/plain")};
    assertNull(request.$fr$getContentTypeString());

    WovenResponse response = new WovenResponse();
    assertEquals("text/html", response.$fr$getContentTypeString());
    response.entityType = new Header("Content-Type", "application/json");
    assertEquals("application/json", response.$fr$getContentTypeString());
    // No entity and no headers also gives null; the status code comes from the status line lambda,
    // 404.
    response.entityType = null;
    response.headers = new Header[0];
    assertNull(response.$fr$getContentTypeString());
    assertEquals(404, response.$fr$getStatusCode());
  }

  @Test
  public void aSetStreamWinsOverTheEntitysContent()
  {
    // originals counts calls to $fr$getContent. The expected count of two shows getContent still
    // calls through after a stream is set, yet it returns the set stream.
    final InputStream own = new ByteArrayInputStream(new byte[1]);
    final int[] originals = new int[1];
    HttpEntity entity = new HttpEntity()
    {
      @Override
      public InputStream $fr$getContent()
      {
        originals[0]++;
        return own;
      }
    };
    assertSame(own, entity.getContent());
    InputStream set = new ByteArrayInputStream(new byte[2]);
    entity.$fr$setInputStream(set);
    assertSame(set, entity.getContent());
    assertEquals(2, originals[0]);
  }

  @Test
  public void completedClearsTheLinkEvenWhenItThrowsAndFailedKeepsIt()
  {
    ITransaction txn = new RecordingTransaction("HttpClient", "Request", 0, 0);
    WovenFuture future = new WovenFuture();
    // With no transaction attached, completed still returns what $fr$completed returns.
    assertTrue(future.completed("ok"));

    future.$fr$setTxn(txn);
    assertTrue(future.failed(new Exception("reset")));
    assertSame(txn, future.$fr$getTxn());

    // When $fr$completed throws, completed rethrows the same exception and still clears the link.
    future.failure = new IllegalStateException("callback failed");
    try
    {
      future.completed("ok");
      fail("completed returned");
    }
    catch (IllegalStateException e)
    {
      assertSame(future.failure, e);
    }
    assertNull(future.$fr$getTxn());
    // completed ran twice and failed once, so each public call reached its $fr$ method exactly
    // once.
    assertEquals(2, future.completed);
    assertEquals(1, future.failed);
  }
}
