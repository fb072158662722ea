/*
 * Gives a response three extra read-only views through FRHttpClientResponse: its entity as an
 * Object, its content type as a string and its numeric status code. The content-type lookup
 * matches the request side: the entity's content-type header wins, then the first header named
 * exactly Content-Type.
 */
package java.mixins.fusionreactor.api.httpclient;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MixinMethod;

@ClassMatcher(implementz = "org/apache/http/HttpResponse", packageRestraint = "org/apache/http", interfaceType = HttpResponse.FRHttpClientResponse.class, systemKey = "fr.mixin.http.client.response")
public class HttpResponse {

	public Proxy$1[] getAllHeaders() {
		return null;
	}

	public Proxy$2 getEntity() {
		return null;
	}

	public Proxy$3 getStatusLine() {
		return null;
	}

	public interface FRHttpClientResponse {
		Object $fr$getHttpEntityObject();

		String $fr$getContentTypeString();

		int $fr$getStatusCode();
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

	// stands in for org/apache/http/StatusLine
	public interface Proxy$3 {
		int getStatusCode();
	}
	
	/**
	 * An entity, its content-type header and that header's value must all be non-null for the
	 * first path to answer; otherwise the full header list is scanned.
	 */
	@MixinMethod(mappings = { @Mapping(oldName = "java/mixins/fusionreactor/api/httpclient/HttpResponse$Proxy$1", newName = "org/apache/http/Header"), @Mapping(oldName = "java/mixins/fusionreactor/api/httpclient/HttpResponse$Proxy$2", newName = "org/apache/http/HttpEntity") })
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
		
		// Null slots are skipped, and the comparison uses String.equals, so CONTENT-TYPE or
		// content-type never match. The first match ends the scan and its value is returned as is,
		// null included; no match gives null.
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
	 * Reads the code from the status line on each call; for example, a line of HTTP/1.1 404 Not
	 * Found gives 404.
	 */
	@MixinMethod(mappings = { @Mapping(oldName = "java/mixins/fusionreactor/api/httpclient/HttpResponse$Proxy$2", newName = "org/apache/http/HttpEntity"), @Mapping(oldName = "java/mixins/fusionreactor/api/httpclient/HttpResponse$Proxy$3", newName = "org/apache/http/StatusLine") })
	public int $fr$getStatusCode() {
		return getStatusLine().getStatusCode();
	}

	/**
	 * Same untyped entity access as on the request side.
	 */
	@MixinMethod(mappings = { @Mapping(oldName = "java/mixins/fusionreactor/api/httpclient/HttpResponse$Proxy$2", newName = "org/apache/http/HttpEntity") })
	public Object $fr$getHttpEntityObject() {
		return getEntity();
	}
}
