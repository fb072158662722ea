/*
 * Replaces getEntityStream so the outgoing entity stream can be wrapped by the interposer factory
 * from Management, keyed by the message's media type as text. The marker interface
 * $fr$IOutboundMessageContext declares no methods.
 */
package java.mixins.fusionreactor.api.jersey;

import java.io.OutputStream;
import java.management.fusionreactor.IInterposerFactory;
import java.management.fusionreactor.Management;
import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MethodReplacer;

@ClassMatcher(value = "org/glassfish/jersey/message/internal/OutboundMessageContext", systemKey = "jersey.interposers.enabled", interfaceType = OutboundMessageContext.$fr$IOutboundMessageContext.class)
public class OutboundMessageContext {

	public interface $fr$IOutboundMessageContext {

	}

	/**
	 * Wrapping needs all three of a factory, a stream and a media type. If any of them is null,
	 * the stream from $fr$getEntityStream is returned unchanged, null included.
	 */
	@MethodReplacer(mappings = { @Mapping(oldName = "java/mixins/fusionreactor/api/jersey/OutboundMessageContext$Proxy$1", newName = "javax/ws/rs/core/MediaType") })
	public OutputStream getEntityStream() {
		IInterposerFactory interposerFactory = Management.getInterposerFactory();

		OutputStream entityStream = $fr$getEntityStream();

		if (interposerFactory != null && entityStream != null) {
			// The media type is passed on as String.valueOf, which is its toString text.
			Object mediaType = getMediaType();

			if (mediaType != null) {
				return interposerFactory.wrapOutputStream(entityStream, String.valueOf(mediaType));
			}
		}

		return entityStream;
	}

	public OutputStream $fr$getEntityStream() {
		return null;
	}

	public Proxy$1 getMediaType() {
		return null;
	}
	
	// stands in for javax/ws/rs/core/MediaType
	private class Proxy$1 {
		
	}
}
