/*
 * Lets another InputStream be attached to an entity and returned from getContent in place of the
 * entity's own content. With nothing attached, getContent returns what $fr$getContent yields.
 */
package java.mixins.fusionreactor.api.httpclient;

import java.io.InputStream;
import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.FieldMixin;
import java.mixins.fusionreactor.annotations.MethodReplacer;
import java.mixins.fusionreactor.annotations.MixinMethod;

@ClassMatcher(implementz = "org/apache/http/HttpEntity", packageRestraint = "org/apache/http", interfaceType = HttpEntity.FRHttpEntity.class, systemKey = "fr.mixin.http.client.entity")
public class HttpEntity {

	/**
	 * Null until $fr$setInputStream is called; setting it back to null restores the plain content
	 * path.
	 */
	@FieldMixin
	public InputStream $fr$inputStream;
	
	public interface FRHttpEntity {
		void $fr$setInputStream(InputStream inputStream);
	}

	/**
	 * $fr$getContent is called first on every call, even when the stored stream is about to be
	 * returned instead.
	 */
	@MethodReplacer()
	public InputStream getContent() {
		InputStream in = $fr$getContent();
		InputStream wrapped = $fr$getInputStream();
		
		if (wrapped != null) {
			return wrapped;
		}
		else {
			return in;
		}
	}
	
	public InputStream $fr$getContent() {
		return null;
	}

	@MixinMethod()
	public InputStream $fr$getInputStream() {
		return this.$fr$inputStream;
	}
	
	@MixinMethod()
	public void $fr$setInputStream(InputStream inputStream) {
		this.$fr$inputStream = inputStream;
	}
}
