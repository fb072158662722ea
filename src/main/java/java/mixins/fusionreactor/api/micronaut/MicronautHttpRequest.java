/*
 * Adds per-request tracking state to Micronaut HttpRequest implementations: a transaction, a start
 * time, a response transaction and a response throwable. IFRMicronautHttpRequest exposes each of
 * these through a getter and setter pair. Other code casts a request to that interface to store
 * and read the state; MicronautRoutingInBoundHandler sets the transaction and start time when the
 * request arrives. $fr$getMethod and $fr$getHeaderMap turn the request's method and headers into
 * plain strings. Their Proxy types are renamed by the mappings to Micronaut's HttpMethod and
 * HttpHeaders.
 */
package java.mixins.fusionreactor.api.micronaut;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.FieldMixin;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MixinMethod;
import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@ClassMatcher(interfaceType = MicronautHttpRequest.IFRMicronautHttpRequest.class, systemKey = "fr.mixin.micronaut", implementz = {"io/micronaut/http/HttpRequest"}, packageRestraint = {"io/micronaut"})
public class MicronautHttpRequest {

    // Until a setter runs, the object fields read null and the start time reads 0.
    @FieldMixin
    public Throwable $fr$responseThrowable;
    @FieldMixin
    public Object $fr$transaction;
    // Holds epoch milliseconds, as set from System.currentTimeMillis by the routing handler.
    @FieldMixin
    public long $fr$startTime;
    @FieldMixin
    public Object $fr$responseTxn;

    @MixinMethod
    public void $fr$setStartTime(long startTime) {
        this.$fr$startTime = startTime;
    }

    @MixinMethod
    public long $fr$getStartTime() {
        return $fr$startTime;
    }

    @MixinMethod
    public Object $fr$getTransaction() {
        return this.$fr$transaction;
    }

    @MixinMethod
    public void $fr$setTransaction(Object transaction) {
        this.$fr$transaction = transaction;
    }

    @MixinMethod
    public Object $fr$getResponseTxn() {
        return this.$fr$responseTxn;
    }

    @MixinMethod
    public void $fr$setResponseTxn(Object txn) {
        this.$fr$responseTxn = txn;
    }

    @MixinMethod(mappings = {@Mapping(oldName = "java/mixins/fusionreactor/api/micronaut/MicronautHttpRequest$Proxy$HttpMethod", newName = "io/micronaut/http/HttpMethod")})
    public String $fr$getMethod() {
        // Returns the enum constant's name, such as GET.
        return this.getMethod().name();
    }

    @MixinMethod(mappings = {@Mapping(oldName = "java/mixins/fusionreactor/api/micronaut/MicronautHttpRequest$Proxy$HttpHeaders", newName = "io/micronaut/http/HttpHeaders")})
    public Map<String, String> $fr$getHeaderMap() {
        // A new HashMap is built on each call, so the header order is not kept.
        Map<String, String> headersMap = new HashMap<>();
        Proxy$HttpHeaders headers = this.getHeaders();
        Set<String> names = headers.names();
        for (String s : names) {
            Collection values = headers.getAll(s);
            // All values of a header are joined by Arrays.toString: values a and b give "[a, b]",
            // and a single value x gives "[x]".
            headersMap.put(s, Arrays.toString(values.toArray()));
        }
        return headersMap;
    }

    @MixinMethod
    public void $fr$setResponseThrowable(Throwable t) {
        this.$fr$responseThrowable = t;
    }

    @MixinMethod
    public Throwable $fr$getResponseThrowable() {
        return this.$fr$responseThrowable;
    }

    public Proxy$HttpMethod getMethod() {
        return null;
    }

    public Proxy$Optional getBody() {
        return null;
    }

    public Proxy$Optional getContentType() {
        return null;
    }

    public Proxy$HttpHeaders getHeaders() {
        return null;
    }

    // Declares the HttpHeaders methods that $fr$getHeaderMap calls; getAll returns every value
    // stored under a name.
    public interface Proxy$HttpHeaders {
        Set<String> names();

        Collection<Object> values();

        List<Object> getAll(CharSequence name);
    }

    public class Proxy$Optional<T> {
        public boolean isPresent() {
            return false;
        }

        public T get() {
            return null;
        }
    }

    public enum Proxy$HttpMethod {
    }

    public interface IFRMicronautHttpRequest {

        Object $fr$getTransaction();

        void $fr$setTransaction(Object transaction);

        URI getUri();

        String $fr$getMethod();

        Map<String, String> $fr$getHeaderMap();

        void $fr$setStartTime(long startTime);

        long $fr$getStartTime();

        void $fr$setResponseThrowable(Throwable t);

        Throwable $fr$getResponseThrowable();

        void $fr$setResponseTxn(Object txnName);

        Object $fr$getResponseTxn();
    }
}
