/*
 * Gives a request two extra read-only views through FRHttpClientRequest: its entity as a plain
 * Object and its content type as a string. The content type comes first from the entity's own
 * content-type header and otherwise from the request's header list.
 */
package java.mixins.fusionreactor.api.httpclient;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MixinMethod;

@ClassMatcher(implementz = "org/apache/http/HttpEntityEnclosingRequest", packageRestraint = "org/apache/http", interfaceType = HttpRequest.FRHttpClientRequest.class, systemKey = "fr.mixin.http.client.request")
public class HttpRequest {

	public interface FRHttpClientRequest {
		Object $fr$getHttpEntityObject();
		
		String $fr$getContentTypeString();
	}

	public Proxy$1[] getAllHeaders() {
		return null;
	}

	public Proxy$2 getEntity() {
		return null;
	}

	/**
	 * The entity path falls through on any null: no entity, no content-type header, or a header
	 * with a null value all move on to the header scan.
	 */
	@MixinMethod(mappings = { @Mapping(oldName = "java/mixins/fusionreactor/api/httpclient/HttpRequest$Proxy$1", newName = "org/apache/http/Header"), @Mapping(oldName = "java/mixins/fusionreactor/api/httpclient/HttpRequest$Proxy$2", newName = "org/apache/http/HttpEntity") })
	public String $fr$getContentTypeString() {
		Proxy$2 entity = getEntity();
		
		if (entity != null) {
			Proxy$1 contentHeader = entity.getContentType();
			
			if (contentHeader != null) {
				String contentHeaderValue = contentHeader.getValue();
				
				if (contentHeaderValue != null) {
					return contentHeaderValue;
				}
			}
		}
		
		Proxy$1[] headers = getAllHeaders();
		
		// The name match is exact and case-sensitive, so a header named content-type is skipped;
		// the first match returns its value even if that value is null. For example, headers
		// [Host: a, Content-Type: application/json] yield application/json, and no match gives
		// null.
		for (Proxy$1 header : headers) {
			if(header == null) continue;
			
			String headerName = header.getName();
			
			if (headerName != null && headerName.equals("Content-Type")) {
				return header.getValue();
			}
		}
		
		return null;
	}

	/**
	 * Returned as Object, so the interface method signature names no entity type.
	 */
	@MixinMethod(mappings = @Mapping(oldName = "java/mixins/fusionreactor/api/httpclient/HttpRequest$Proxy$2", newName = "org/apache/http/HttpEntity"))
	public Object $fr$getHttpEntityObject() {
		return getEntity();
	}

	// stands in for org/apache/http/Header
	public interface Proxy$1 {
		String getName();
		
		String getValue();
	}
	
	// stands in for org/apache/http/HttpEntity
	public interface Proxy$2 {
		Proxy$1 getContentType();
	}
}
