/*
 * Adds a header-map view to Micronaut HttpResponse implementations. IFRMicronautHttpResponse
 * exposes that view together with the response's code(). $fr$getHeaderMap produces the same shape
 * as the request mixin: each header name maps to its values formatted by Arrays.toString. The
 * mapping renames Proxy$HttpHeaders to Micronaut's HttpHeaders.
 */
package java.mixins.fusionreactor.api.micronaut;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MixinMethod;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@ClassMatcher(interfaceType = MicronautHttpResponse.IFRMicronautHttpResponse.class, systemKey = "fr.mixin.micronaut", implementz = {"io/micronaut/http/HttpResponse"}, packageRestraint = {"io/micronaut/"})
public class MicronautHttpResponse {

    @MixinMethod(mappings = {@Mapping(oldName = "java/mixins/fusionreactor/api/micronaut/MicronautHttpResponse$Proxy$HttpHeaders", newName = "io/micronaut/http/HttpHeaders")})
    public Map<String, String> $fr$getHeaderMap() {
        Map<String, String> headersMap = new HashMap<>();
        Proxy$HttpHeaders headers = this.getHeaders();
        // Each name appears once in the map, even when the header carries several values.
        Set<String> names = headers.names();
        for (String s : names) {
            Collection values = headers.getAll(s);
            // A header sent twice with values 1 and 2 is stored as "[1, 2]".
            headersMap.put(s, Arrays.toString(values.toArray()));
        }
        return headersMap;
    }

    public Proxy$Optional getContentType() {
        return null;
    }


    public Proxy$HttpHeaders getHeaders() {
        return null;
    }


    public class Proxy$Optional<T> {
        public boolean isPresent() {
            return false;
        }

        public T get() {
            return null;
        }
    }

    public interface Proxy$HttpHeaders {
        Set<String> names();

        Collection<Object> values();

        List<Object> getAll(CharSequence name);
    }

    // code() is declared here so callers holding the interface can read the status code alongside
    // the headers.
    public interface IFRMicronautHttpResponse {
        int code();

        Map<String, String> $fr$getHeaderMap();
    }
}
