/*
 * Adds a per-call transaction slot and a way to reach the request body to classes that implement
 * okhttp3/Call within the okhttp3 package, exposed through IFRCall. $fr$setTxn and $fr$getTxn
 * share the $fr$txn field, so a value stored on one call is returned by a later get on that same
 * call, and is null until set.
 */
package java.mixins.fusionreactor.api.okhttp;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.FieldMixin;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MixinMethod;

@ClassMatcher(
  implementz = "okhttp3/Call",
  packageRestraint = "okhttp3/",
  systemKey = "fr.mixin.okhttp",
  interfaceType = OkHttpCall.IFRCall.class
)
public class OkHttpCall {

  @FieldMixin
  public Object $fr$txn;

  public class Proxy$Request {
    public Proxy$RequestBody body() {
      return null;
    }
  }

  public class Proxy$RequestBody {
  }

  public interface IFRCall {
    Object $fr$requestBody();

    Object $fr$getTxn();

    void $fr$setTxn(Object txn);
  }


  public Proxy$Request request() {
    return null;
  }


  @MixinMethod(
    mappings = {
      @Mapping(
        oldName = "java/mixins/fusionreactor/api/okhttp/OkHttpCall$Proxy$Request",
        newName = "okhttp3/Request"
      ),
      @Mapping(
        oldName = "java/mixins/fusionreactor/api/okhttp/OkHttpCall$Proxy$RequestBody",
        newName = "okhttp3/RequestBody"
      )
    }
  )
  public Object $fr$requestBody() {
    // Goes through the call's own request(); the mappings rename the Proxy$ types to
    // okhttp3/Request and okhttp3/RequestBody, and the body is handed back as a plain Object.
    return request().body();
  }

  @MixinMethod
  public Object $fr$getTxn() {
    return $fr$txn;
  }

  @MixinMethod
  public void $fr$setTxn(final Object txn) {
    this.$fr$txn = txn;
  }

}
