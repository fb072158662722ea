/*
 * Gives read access to an okhttp3/Response through IFRResponse: status code, headers, the body's
 * content type, and a copy of the body bytes. Body reads go through okio's BufferedSource.peek(),
 * which reads the buffered bytes without consuming them, so the application can still read the
 * body afterwards. The nested Proxy$ types declare only the members that are called, and each
 * method's mappings rename them to okhttp3 and okio types.
 */
package java.mixins.fusionreactor.api.okhttp;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MixinMethod;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

@ClassMatcher(
  value = "okhttp3/Response",
  interfaceType = OkHttpResponse.IFRResponse.class,
  systemKey = "fr.mixin.okhttp"
)
public class OkHttpResponse {

  /**
   * Proxy$Buffer and Proxy$BufferedSource are mapped to okio types, because the response body is
   * read through okio.
   */
  public class Proxy$Buffer {
  }

  public interface Proxy$BufferedSource {
    Proxy$BufferedSource peek();

    String readUtf8();
  }

  public class Proxy$ResponseBody {
    public Proxy$BufferedSource source() {
      return null;
    }

    public Proxy$MediaType contentType() {
      return null;
    }
  }

  public class Proxy$MediaType {
  }

  public class Proxy$Headers {
    public Set<String> names() {
      return null;
    }

    public List<String> values(String name) {
      return null;
    }
  }

  public interface IFRResponse {
    byte[] $fr$getContent();

    Object $fr$getContentType();

    int code();

    Set<String> $fr$headerNames();

    List<String> $fr$headerValues(String name);

  }


  public Proxy$ResponseBody body() {
    return null;
  }

  @MixinMethod(
    mappings = {
      @Mapping(
        oldName = "java/mixins/fusionreactor/api/okhttp/OkHttpResponse$Proxy$ResponseBody",
        newName = "okhttp3/ResponseBody"
      ),
      @Mapping(
        oldName = "java/mixins/fusionreactor/api/okhttp/OkHttpResponse$Proxy$Buffer",
        newName = "okio/Buffer"
      ),
      @Mapping(
        oldName = "java/mixins/fusionreactor/api/okhttp/OkHttpResponse$Proxy$BufferedSource",
        newName = "okio/BufferedSource"
      )
    }
  )
  public byte[] $fr$getContent() {
    // peek() returns a new source that reads ahead on the original's buffer, so draining it leaves
    // body().source() unchanged for whoever reads the response next.
    final Proxy$BufferedSource sourceCopy = body().source().peek();

    // readUtf8 reads the peeked source to its end as a string, which is then encoded back to
    // bytes. For example, a body of héllo yields 6 bytes, because é takes two.
    return sourceCopy.readUtf8().getBytes(StandardCharsets.UTF_8);
  }

  @MixinMethod(
    mappings = {
      @Mapping(
        oldName = "java/mixins/fusionreactor/api/okhttp/OkHttpResponse$Proxy$ResponseBody",
        newName = "okhttp3/ResponseBody"
      ),
      @Mapping(
        oldName = "java/mixins/fusionreactor/api/okhttp/OkHttpResponse$Proxy$MediaType",
        newName = "okhttp3/MediaType"
      )
    }
  )
  public Object $fr$getContentType() {
    // Passes the body's declared media type back as Object, so callers need no okhttp3/MediaType.
    return body().contentType();
  }

  @MixinMethod(
    mappings =
      @Mapping(
        oldName = "java/mixins/fusionreactor/api/okhttp/OkHttpResponse$Proxy$Headers",
        newName = "okhttp3/Headers"
      )
  )
  public Set<String> $fr$headerNames() {
    // Each header name appears once, even if the header repeats; its values come from
    // $fr$headerValues.
    return headers().names();
  }

  @MixinMethod(
    mappings =
      @Mapping(
        oldName = "java/mixins/fusionreactor/api/okhttp/OkHttpResponse$Proxy$Headers",
        newName = "okhttp3/Headers"
      )
  )
  public List<String> $fr$headerValues(final String name) {
    // Returns all values of the named header in the order they appear.
    return headers().values(name);
  }

  public Proxy$Headers headers() {
    return null;
  }
}
