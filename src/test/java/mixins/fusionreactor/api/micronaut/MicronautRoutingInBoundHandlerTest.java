/*
 * Drives the woven Micronaut RoutingInBoundHandler and HttpRequest with hand-built requests, then
 * reads back the transaction recorded by the agent's factory. WovenHandler.read calls
 * channelRead0. The tests expect that call to open a Micronaut/Request transaction, fill it from
 * the request's URI, headers and cookies, run $fr$channelRead0 once and close the transaction,
 * even when $fr$channelRead0 throws. Headers serves both the request and the response header
 * interfaces from one insertion-ordered map. The last test checks the response's $fr$getHeaderMap
 * directly, without an agent.
 */
package mixins.fusionreactor.api.micronaut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import agent.Agent;
import agent.RecordingTransaction;

import java.mixins.fusionreactor.api.micronaut.MicronautHttpRequest;
import java.mixins.fusionreactor.api.micronaut.MicronautHttpResponse;
import java.mixins.fusionreactor.api.micronaut.MicronautRoutingInBoundHandler;
import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

public class MicronautRoutingInBoundHandlerTest
{
  static class Headers implements MicronautHttpRequest.Proxy$HttpHeaders, MicronautHttpResponse.Proxy$HttpHeaders
  {
    /**
     * The LinkedHashMap fixes the order in which names() gives headers; a name that is not present
     * gives null from getAll.
     */
    final Map<String, List<Object>> values = new LinkedHashMap<String, List<Object>>();

    public Set<String> names()
    {
      return values.keySet();
    }

    public Collection<Object> values()
    {
      return null;
    }

    public List<Object> getAll(CharSequence name)
    {
      return values.get(name.toString());
    }
  }

  static MicronautRoutingInBoundHandler.Proxy$Cookie cookie(final String name, final String value)
  {
    return new MicronautRoutingInBoundHandler.Proxy$Cookie()
    {
      public String getName()
      {
        return name;
      }

      public String getValue()
      {
        return value;
      }
    };
  }

  /** A Micronaut HttpRequest after weaving. */
  static class WovenRequest extends MicronautHttpRequest implements MicronautHttpRequest.IFRMicronautHttpRequest, MicronautRoutingInBoundHandler.Proxy$HttpRequest
  {
    final URI uri;
    final Headers headers = new Headers();
    final Set<MicronautRoutingInBoundHandler.Proxy$Cookie> cookies = new LinkedHashSet<MicronautRoutingInBoundHandler.Proxy$Cookie>();

    WovenRequest(String uri)
    {
      this.uri = URI.create(uri);
    }

    public URI getUri()
    {
      return uri;
    }

    @Override
    public String $fr$getMethod()
    {
      return "GET";
    }

    @Override
    public Proxy$HttpHeaders getHeaders()
    {
      return headers;
    }

    public MicronautRoutingInBoundHandler.Proxy$Cookies getCookies()
    {
      return () -> cookies;
    }
  }

  /** A RoutingInBoundHandler after weaving: the original channelRead0 counts its calls. */
  static class WovenHandler extends MicronautRoutingInBoundHandler
  {
    int calls;
    RuntimeException failure;

    @Override
    protected void $fr$channelRead0(Proxy$ChannelHandlerContext ctx, Proxy$HttpRequest request)
    {
      calls++;
      if (failure != null)
      {
        throw failure;
      }
    }

    /**
     * The context passed is null, so the tests can only steer what tracking sees through the
     * request.
     */
    void read(Proxy$HttpRequest request)
    {
      channelRead0(null, request);
    }
  }

  @After
  public void clear()
  {
    Agent.clear();
  }

  @Test
  public void aRequestIsTrackedWithItsQueryHeadersAndCookies()
  {
    Agent agent = Agent.install();
    // The query ends in a flag with no value. The pivot expected below keeps each name followed by
    // =? and drops the & separators, which gives /orders?id=?x=?flag.
    WovenRequest request = new WovenRequest("http://shop/orders?id=5&x=1&flag");
    // A 200-character value: the test expects only its first 127 characters, followed by ...,
    // inside the list brackets.
    char[] longValue = new char[200];
    Arrays.fill(longValue, 'z');
    request.headers.values.put("Accept", Arrays.<Object>asList("v1", "v2"));
    request.headers.values.put("X-Long", Arrays.<Object>asList(new String(longValue)));
    request.cookies.add(cookie("a", "1"));
    request.cookies.add(cookie("b", "2"));
    WovenHandler handler = new WovenHandler();
    handler.read(request);

    RecordingTransaction txn = agent.transactions.last();
    assertEquals("Micronaut", txn.getFlavour());
    assertEquals("Request", txn.getSubFlavour());
    assertEquals("GET - /orders", txn.getDescription());
    assertEquals("id=5&x=1&flag", txn.getProperty("QueryString"));
    assertEquals("/orders?id=?x=?flag", txn.getInternalProperty("__txn_pivot"));
    assertEquals("[v1, v2]", txn.getProperty("Request/Header/Accept"));
    assertEquals("[" + new String(longValue, 0, 127) + "...]", txn.getProperty("Request/Header/X-Long"));
    // This property holds the header name set itself, compared by equality rather than as a
    // string.
    assertEquals(request.headers.names(), txn.getProperty("Request/HeaderNames/"));
    // Each cookie is written as name=value followed by a semicolon, in the set's insertion order.
    assertEquals("a=1;b=2;", txn.getProperty("Request/Cookies"));
    assertSame(txn, request.$fr$getTransaction());
    assertEquals(1, handler.calls);
    assertTrue(txn.closed);
  }

  @Test
  public void headersPastTheLimitAreCountedNotTracked()
  {
    Agent agent = Agent.install();
    WovenRequest request = new WovenRequest("http://shop/orders");
    // Twenty distinct headers, H0 to H19. The test expects 15 of them tracked as properties and
    // the other 5 counted in UntrackedHeaders, since 15 + 5 = 20.
    for (int i = 0; i < 20; i++)
    {
      request.headers.values.put("H" + i, Collections.<Object>singletonList(i));
    }
    new WovenHandler().read(request);

    RecordingTransaction txn = agent.transactions.last();
    int tracked = 0;
    for (int i = 0; i < 20; i++)
    {
      tracked += txn.getProperty("Request/Header/H" + i) == null ? 0 : 1;
    }
    assertEquals(15, tracked);
    assertEquals(5, (int)txn.getInternalProperty("Request/Header/UntrackedHeaders"));
  }

  @Test
  public void theHandlerRunsOnceWhateverTrackingDoes()
  {
    Agent agent = Agent.install();
    WovenHandler handler = new WovenHandler();
    handler.failure = new IllegalStateException("route failed");
    try
    {
      handler.read(new WovenRequest("http://shop/orders"));
      fail("channelRead0 returned");
    }
    catch (IllegalStateException e)
    {
      assertSame(handler.failure, e);
    }
    // The same exception is rethrown unchanged and also trapped on the transaction, which is still
    // closed.
    assertSame(handler.failure, agent.transactions.last().getTrappedThrowable());
    assertTrue(agent.transactions.last().closed);

    handler.failure = null;
    // A lambda request that is not a WovenRequest, with headers that give no names. Whatever
    // tracking makes of it, $fr$channelRead0 must still run.
    handler.read(() -> Collections::emptySet);
    Agent.clear();
    handler.read(new WovenRequest("http://shop/orders"));
    // calls reaches 3, yet created stays at 1. Neither the lambda request nor the read made with
    // no factory registered created a transaction, and the handler still ran for both.
    assertEquals(3, handler.calls);
    assertEquals(1, agent.transactions.created.size());
  }

  @Test
  public void responseHeadersTakeTheRequestsForm()
  {
    // No agent is needed here. $fr$getHeaderMap turns each name's value list into the same
    // bracketed string used for request headers, so Set-Cookie with v1 and v2 becomes [v1, v2].
    final Headers headers = new Headers();
    headers.values.put("Set-Cookie", Arrays.<Object>asList("v1", "v2"));
    MicronautHttpResponse response = new MicronautHttpResponse()
    {
      @Override
      public Proxy$HttpHeaders getHeaders()
      {
        return headers;
      }
    };
    assertEquals(Collections.singletonMap("Set-Cookie", "[v1, v2]"), response.$fr$getHeaderMap());
  }
}
