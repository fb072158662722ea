/*
 * Gives read access to an okhttp3/Request through IFRRequest: header names and their values, the
 * target URI, and the body's media type. Each mixin method reaches the request through a nested
 * Proxy$ type, and its @Mapping renames that type to the matching okhttp3 type, so the calls
 * resolve against Request, Headers, HttpUrl and RequestBody. Results come back as JDK types or
 * plain Object, so callers need no okhttp3 types. IFRRequest also lists method(), which has no
 * body in this class.
 */
package java.mixins.fusionreactor.api.okhttp;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MixinMethod;
import java.net.URI;
import java.util.List;
import java.util.Set;

@ClassMatcher(
  value = "okhttp3/Request",
  interfaceType = OkHttpRequest.IFRRequest.class,
  systemKey = "fr.mixin.okhttp"
)
public class OkHttpRequest {

  /**
   * The Proxy$ classes declare only the members the mixin methods call; each method's mappings
   * name the okhttp3 type it stands for.
   */
  public class Proxy$RequestBody {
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

  public class Proxy$HttpUrl {
    public URI uri() {
      return null;
    }
  }


  public interface IFRRequest {
    Set<String> $fr$headerNames();

    List<String> $fr$headerValues(String name);

    String method();

    URI $fr$getUri();
  }


  public Proxy$RequestBody body() {
    return null;
  }

  /**
   * Returned as Object, so callers do not depend on okhttp3/MediaType.
   */
  @MixinMethod(
    mappings = {
      @Mapping(
        oldName = "java/mixins/fusionreactor/api/okhttp/OkHttpRequest$Proxy$RequestBody",
        newName = "okhttp3/RequestBody"
      ),
      @Mapping(
        oldName = "java/mixins/fusionreactor/api/okhttp/OkHttpRequest$Proxy$MediaType",
        newName = "okhttp3/MediaType"
      )
    }
  )
  public Object $fr$getContentType() {
    // A request without a body, such as a plain GET, makes body() null.
    final Proxy$RequestBody body = this.body();
    // Null when there is no body or it declares no media type.
    return body == null ? null : body.contentType();
  }

  @MixinMethod(
    mappings =
      @Mapping(
        oldName = "java/mixins/fusionreactor/api/okhttp/OkHttpRequest$Proxy$Headers",
        newName = "okhttp3/Headers"
      )
  )
  public Set<String> $fr$headerNames() {
    // A Set, so a header that repeats, such as two Accept lines, is named once; its several values
    // come from $fr$headerValues.
    return headers().names();
  }

  @MixinMethod(
    mappings =
      @Mapping(
        oldName = "java/mixins/fusionreactor/api/okhttp/OkHttpRequest$Proxy$Headers",
        newName = "okhttp3/Headers"
      )
  )
  public List<String> $fr$headerValues(final String name) {
    // Returns every value for the name, so two Accept lines give a list of two entries.
    return headers().values(name);
  }

  public Proxy$Headers headers() {
    return null;
  }

  public Proxy$HttpUrl url() {
    return null;
  }

  /**
   * Returns the target of this request.
   */
  @MixinMethod(
    mappings =
      @Mapping(
        oldName = "java/mixins/fusionreactor/api/okhttp/OkHttpRequest$Proxy$HttpUrl",
        newName = "okhttp3/HttpUrl"
      )
  )
  public URI $fr$getUri() {
    // Converts the request's HttpUrl with uri(), so callers receive a java.net.URI rather than
    // okhttp3/HttpUrl.
    return url().uri();
  }
}
