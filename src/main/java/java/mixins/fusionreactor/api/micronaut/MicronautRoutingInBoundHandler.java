/*
 * Wraps Netty RoutingInBoundHandler.channelRead0 so that each request carrying the request mixin
 * is handled inside a transaction. Before delegating, it creates the transaction and stores it and
 * the start time on the request. It then records a description, the query string, a pivot path
 * with the parameter values masked, capped header properties and the cookies. The delegate call to
 * $fr$channelRead0 sits in finally, so it runs even if recording fails. A throwable from the
 * delegate is attached to the transaction and rethrown, and a created transaction is closed either
 * way. Requests without the mixin go straight to the delegate.
 */
package java.mixins.fusionreactor.api.micronaut;

import java.management.fusionreactor.ITransaction;
import java.management.fusionreactor.Management;
import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MethodReplacer;
import java.net.URI;
import java.util.Map;
import java.util.Set;

@ClassMatcher(value = "io/micronaut/http/server/netty/RoutingInBoundHandler", interfaceType = MicronautRoutingInBoundHandler.IFRMicronautRoutingInBoundHandler.class, systemKey = "fr.mixin.micronaut")
public class MicronautRoutingInBoundHandler {

    @MethodReplacer(mappings = {@Mapping(oldName = "java/mixins/fusionreactor/api/micronaut/MicronautRoutingInBoundHandler$Proxy$ChannelHandlerContext", newName = "io/netty/channel/ChannelHandlerContext"),
            @Mapping(oldName = "java/mixins/fusionreactor/api/micronaut/MicronautRoutingInBoundHandler$Proxy$HttpRequest", newName = "io/micronaut/http/HttpRequest"),
            @Mapping(oldName = "java/mixins/fusionreactor/api/micronaut/MicronautRoutingInBoundHandler$Proxy$Cookie", newName = "io/micronaut/http/cookie/Cookie"),
            @Mapping(oldName = "java/mixins/fusionreactor/api/micronaut/MicronautRoutingInBoundHandler$Proxy$Cookies", newName = "io/micronaut/http/cookie/Cookies")})
    protected void channelRead0(Proxy$ChannelHandlerContext ctx, Proxy$HttpRequest request) {
        // Without the mixin interface there is nowhere to store the transaction, so the request is
        // handled untracked.
        if (!(request instanceof MicronautHttpRequest.IFRMicronautHttpRequest)) {
            $fr$channelRead0(ctx, request);
            return;
        }
        ITransaction txn = null;

        try {
            // If creation throws, txn stays null, and finally then delegates without trapping or
            // closing anything.
            txn = Management.getTransactionFactory().createTransaction("Micronaut", "Request", true);
            txn.setProperty("__transit_txn_flavor", txn.getFlavour());
            final MicronautHttpRequest.IFRMicronautHttpRequest mixin = (MicronautHttpRequest.IFRMicronautHttpRequest) request;
            mixin.$fr$setTransaction(txn);
            mixin.$fr$setStartTime(System.currentTimeMillis());

            final URI requestURI = mixin.getUri();
            if (requestURI != null) {
                final String uriPath = requestURI.getPath();
                final String queryString = requestURI.getQuery();
                if (uriPath != null) {
                    // For example, a GET request to /users/5 gives "GET - /users/5".
                    txn.setDescription(mixin.$fr$getMethod() + " - " + uriPath);
                }
                if (queryString != null && !queryString.isEmpty()) {
                    txn.setProperty("QueryString", queryString);
                    if (uriPath != null) {
                        // The query "id=5&sort=asc&flag" gives "?id=?sort=?flag", with no
                        // separator between the parts; the pivot becomes "/users?id=?sort=?flag".
                        String[] split = queryString.split("&");
                        StringBuilder builder = new StringBuilder("?");
                        for (String str : split) {
                            if (str.contains("=")) {
                                // The limit of -1 keeps empty parts, so "=x" yields an empty name
                                // and "a==b" yields "a".
                                builder.append(str.split("=", -1)[0]).append("=?");
                            } else {
                                builder.append(str);
                            }
                        }
                        txn.setInternalProperty("__txn_pivot", uriPath + builder);
                    }
                }
            }
            Map<String, String> reqHeaders = mixin.$fr$getHeaderMap();

            int headerCount = 0;
            // The defaults are 128 characters per value and 15 headers, and system properties can
            // override them.
            int requestHeaderValueLengthLimit = Integer.getInteger("fr.transaction.micronaut.header.value.limit", 128);
            int requestHeaderCountLimit = Integer.getInteger("fr.transaction.micronaut.request.header.limit", 15);
            Set<String> keySet = reqHeaders.keySet();
            for (String header : keySet) {
                if (headerCount >= requestHeaderCountLimit) {
                    // With 20 headers and a limit of 15, this records 5 and stops; which headers
                    // are skipped depends on the HashMap's iteration order.
                    txn.setInternalProperty("Request/Header/UntrackedHeaders", keySet.size() - requestHeaderCountLimit);
                    break;
                }
                String value = reqHeaders.get(header);
                if (value != null && value.length() > requestHeaderValueLengthLimit) {
                    // A 200-character value keeps its first 128 characters plus "...]", which
                    // stands in for the closing bracket from Arrays.toString.
                    value = value.substring(0, requestHeaderValueLengthLimit) + "...]";
                }

                txn.setProperty("Request/Header/" + header, value);
                headerCount++;
            }
            // The full set of names is recorded, even for headers that were skipped.
            txn.setProperty("Request/HeaderNames/", keySet);
            Set<Proxy$Cookie> cookies = request.getCookies().getAll();
            StringBuilder cookieString = new StringBuilder();
            for (Proxy$Cookie cookie : cookies) {
                String name = cookie.getName();
                String value = cookie.getValue();
                // Cookies a=1 and b=2 give "a=1;b=2;".
                cookieString.append(name).append("=").append(value).append(";");
            }
            txn.setProperty("Request/Cookies", cookieString.toString());
        } catch (Throwable e) {
        } finally {
            try {
                // The delegate runs here so that the request is handled whether or not recording
                // succeeded.
                $fr$channelRead0(ctx, request);
            } catch (Throwable t) {
                if (txn != null) {
                    txn.setTrappedThrowable(t);
                }
                // This rethrow compiles without a throws clause because the delegate declares no
                // checked exceptions.
                throw t;
            } finally {
                if (txn != null) {
                    // Closing happens after the delegate returns or throws, so the transaction
                    // spans the whole handling.
                    txn.close();
                }
            }

        }
    }

    protected void $fr$channelRead0(Proxy$ChannelHandlerContext ctx, Proxy$HttpRequest request) {
    }

    public interface IFRMicronautRoutingInBoundHandler {

    }

    /**
     * Declares only the cookie accessors used to build the Request/Cookies string.
     */
    public interface Proxy$Cookie {

        String getName();

        String getValue();
    }


    public interface Proxy$HttpRequest {

        Proxy$Cookies getCookies();
    }

    public class Proxy$ChannelHandlerContext {
    }

    public interface Proxy$Cookies {

        Set<Proxy$Cookie> getAll();
    }


}
